/*
 * Serializable recording metadata; duration and url both default to null, so either may be absent.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class KmmLocalRecording(
  val duration: Int? = null,
  val url: String? = null,
)
