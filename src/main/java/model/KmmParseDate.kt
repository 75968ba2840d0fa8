package model

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class KmmParseDate(val iso: String? = null) {
    var epoch: Long = 0L

    // When an ISO date is present, it overrides any stored epoch value.
    init {
        iso?.let {
            // Epoch is in seconds, and a parse failure propagates out of construction.
            epoch = Instant.parse(iso).epochSeconds
        }
    }
}
