/*
 * Serializable ParseObject subclass holding one optional user.
 */
package model

import kotlinx.serialization.Serializable

/**
 * A missing user field decodes to its null default.
 */
@Serializable
data class KmmSignature(
  val user: KmmUser? = null
) : ParseObject()
