/*
 * Holds a compensation breakdown with a currency, a required entry, optional entries and a total.
 * On construction it sums the optional entries' amounts into totalOptionalCompensation.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._CompensationDetail")
data class CompensationDetail(
    val currency: String? = null,
    val required: Compensation? = null,
    val optional: List<Compensation>? = null,
    val total: Compensation? = null
) {
    // Serialized, but not part of equals/hashCode/copy; it is recomputed from the optional entries.
    var totalOptionalCompensation: Float = 0F

    init {
        totalOptionalCompensation = 0F
        // A null list or a null amount adds 0, so optional amounts 5 and null give 5.0.
        optional?.forEach {
            totalOptionalCompensation += (it.compensation?.toFloat() ?: 0F)
        }
    }
    /**
     * The printed text leaves out totalOptionalCompensation.
     */
    override fun toString() = "_CompensationDetail(currency=${currency}, required=${required}, optional=${optional}, total=${total})"
}
