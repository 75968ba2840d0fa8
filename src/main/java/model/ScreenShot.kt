/*
 * Describes one screen capture as a ParseObject. Its media type, user, image file and video URL
 * may each be null.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmScreenShot")
data class ScreenShot(
    val mediaType: String? = null,
    val user: KmmUser? = null,
    val imageFile: KmmParseFile? = null,
    val videoURL: String? = null
): ParseObject() {
    /**
     * The printed text shows only these four fields.
     */
    override fun toString() = "KmmScreenShot(mediaType=${mediaType}, user=${user}, imageFile=${imageFile}, videoURL=${videoURL})"
}
