/*
 * Defines the command action kinds, and each constant is serialized under its @SerialName string
 * rather than its Kotlin name.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmCommandActionType")
enum class CommandActionType {
    @SerialName("screenCapture")
    SCREEN_CAPTURE,

    @SerialName("survey")
    SURVEY,

    /**
     * The wire name recordingStart differs from this constant's name.
     */
    @SerialName("recordingStart")
    RECORDING,

    @SerialName("alwaysOnRecording")
    ALWAYS_ON_RECORDING
}
