/*
 * Serializable set of optional per-region rooms for US, EU and KR, where decoding leaves any
 * absent region null and notNullKeys reports which regions are present.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._VideoRoom")
data class VideoRoom(
    val US: RoomInfo? = null,
    val EU: RoomInfo? = null,
    val KR: RoomInfo? = null,
) {
    // Region keys whose room is set, in US, EU, KR order
    fun notNullKeys(): List<String> {
        val list = ArrayList<String>()
        if (US != null) {
            list.add("US")
        }
        if (EU != null) {
            list.add("EU")
        }
        if (KR != null) {
            list.add("KR")
        }
        // Returns a read-only list, which is empty when no region is set.
        return list.toList()
    }

    override fun toString(): String = "_VideoRoom(US=$US, EU=$EU, KR=$KR)"
}
