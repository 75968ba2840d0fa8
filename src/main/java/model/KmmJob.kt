/*
 * Serializable job record pairing a command action with its command ID, one-time trigger flag and
 * auth token.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class KmmJob (
  val commandID: String,
  val isOneTimeTrigger: Boolean,
  val action: KmmCommandAction,
  val authToken: String,
)
