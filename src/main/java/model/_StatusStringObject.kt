/*
 * Serializable holder of three nullable status strings.
 */
package model

import kotlinx.serialization.Serializable

/**
 * Missing fields deserialize to empty strings, not null; explicit nulls stay null.
 */
@Serializable
data class _StatusStringObject(
  val status: String? = "",
  val required: String? = "",
  val completed: String? = "",
)
