package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serializable spell-check result with a list of possible words and an optional correct word.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmSpellCheck")
data class KmmSpellCheck(
    val possible: List<String>? = null,
    val correct: String? = null
)
