/*
 * Serializable image-upload record extending ParseObject; questionId and mediaType both default to
 * null when omitted.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class KmmUserImageUpload(
  val questionId: String? = null,
  val mediaType: String? = null,
) : ParseObject()
