/*
 * Serializable login payload with three feature flags, OS and locale; alwaysOnRecording defaults
 * to false when not given.
 */
package app.cloud

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val recording: Boolean,
    val survey: Boolean,
    val capture: Boolean,
    val alwaysOnRecording: Boolean = false,
    val os: String,
    val locale: String,
)
