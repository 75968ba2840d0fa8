/*
 * Serializable key with related strings; empty defaults let input lacking either field still
 * decode.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._AutocompleteOptionsContent")
data class _AutocompleteOptionsContent(
    val key: String = "",
    val related: List<String> = listOf()
)
