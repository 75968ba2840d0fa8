/*
 * Serializable alert payload; absent keys decode as null, or zero for badge.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._APS")
data class ApsPayload(
    val alert: String?=null,
    val badge: Int=0,
    val category: String?=null,
    val sound: String?=null
) {
    override fun toString(): String {
        // Printed label follows the serial name, not the class name.
        return  "_APS(alert=$alert, badge=$badge, category=$category, sound=$sound)"
    }
}
