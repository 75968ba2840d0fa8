/*
 * Serializable holder of three optional values; absent keys decode as null.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class SectionLayout(
    var question: String? = null,
    var item: String? = null,
    var grids: List<String>? = null,
)
