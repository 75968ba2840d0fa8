/*
 * Serializable autocomplete settings: an option list defaulting to empty, and an allowOther flag
 * defaulting to false.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class _AutocompleteOptions(
    val options: List<AutocompleteOptionsContent> = emptyList(),
    val allowOther: Boolean = false
)
