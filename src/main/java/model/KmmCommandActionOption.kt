/*
 * Carries serializable options for a command action: offset and duration must be present, while an
 * omitted forceRecording decodes as false and an omitted screenOption decodes as a default
 * KmmSurveyScreenOption.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmCommandActionOption")
data class KmmCommandActionOption(
    @SerialName("offset")
    val offset: Long,
    @SerialName("duration")
    val duration: Long,
    @SerialName("forceRecording")
    val forceRecording: Boolean = false,
    @SerialName("screenOption")
    val screenOption: KmmSurveyScreenOption = KmmSurveyScreenOption()
)
