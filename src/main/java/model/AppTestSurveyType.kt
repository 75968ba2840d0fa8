/*
 * Survey kinds, serialized by kotlinx.serialization under the lowercase names none, normal and
 * prompt.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.AppTestSurveyType")
enum class AppTestSurveyType {
    @SerialName("none")
    NONE,
    @SerialName("normal")
    NORMAL,
    @SerialName("prompt")
    PROMPT
}
