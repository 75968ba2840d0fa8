/*
 * Serializable branch record: next question, answers and condition default to null; mutable
 * reserved defaults to 10.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable @SerialName("io.lorralor.sharedmodule.model.KmmBranchLogic")
data class KmmBranchLogic(
    val nextQuestion: String? = null,
    val answers: List<String>? = null,
    val condition: Boolean? = null,
    var reserved : Int = 10
)
