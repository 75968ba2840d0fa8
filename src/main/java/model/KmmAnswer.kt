/*
 * Serializable record holding a question id and its answer strings, each defaulting to null.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmAnswer")
data class KmmAnswer(
    var questionId: String? = null,
    var answers: List<String>? = null
)
