/*
 * Holds a serializable compensation record of three optional strings, so any field absent from the
 * input decodes to null.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._Compensation")
data class Compensation(
    @SerialName("type")
    val type: String? = null,
    @SerialName("currency")
    val currency: String? = null,
    @SerialName("compensation")
    val compensation: String? = null
) {
    /**
     * Replaces the generated toString so that printed values carry the _Compensation prefix.
     */
    override fun toString(): String =
        "_Compensation(type=$type, currency=$currency, compensation=$compensation)"
}
