/*
 * Serializable feedback entry holding a required, non-null id and text.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.Feedback")
data class Feedback (
    val id: String,
    val text: String
)
