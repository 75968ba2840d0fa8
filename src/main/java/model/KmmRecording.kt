/*
 * Serializable recording with a type and an optional KmmQuestion, each null when absent.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmRecording")
data class KmmRecording (
    val type: String?=null,
    val surveyQuestion: KmmQuestion?=null
) : KmmParseObject() {
    override fun toString(): String {
        // Output shows only type and surveyQuestion, nothing from KmmParseObject.
        return "KmmRecording(type=$type, surveyQuestion=$surveyQuestion)"
    }
}
