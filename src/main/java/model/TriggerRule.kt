/*
 * Serializable rule pairing a type with an activation time and session.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode as activationTime 0 and activationSession 1.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model._TriggerRule")
data class TriggerRule(
    val type: String? = null,
    val activationTime: Int = 0,
    val activationSession: Int = 1
) {
    /**
     * Prints the "_TriggerRule" label instead of the class name.
     */
    override fun toString(): String =
        "_TriggerRule(type=$type, activationTime=$activationTime, activationSession=$activationSession)"
}
