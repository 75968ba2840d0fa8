/*
 * Serializable model holding an optional file URL string, null when absent.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class KmmParseFile(val url: String? = null)
