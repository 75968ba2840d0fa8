/*
 * Holds a serializable section asset: a survey section, plain and localized description text, and
 * optional attached image or video URLs.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmSectionAsset")
data class KmmSectionAsset(
    val section: SurveySection? = null,
    val desc: String? = null,
    val localizedDesc: LocalizedStrings? = null,
    val attachedImageURL: String? = null,
    val attachedVideoURL: String? = null,
    val attachedVideoThumbnailURL: String? = null,
    val attachedImageSize: List<Int>? = null,
): ParseObject() {
    /**
     * Declared outside the constructor, so the data-class equals, hashCode and copy ignore it.
     */
    var indexInDataObjects: Int? = null

    fun getLocalizedDesc(): String? {
        // Falls back to desc when localizedDesc is null or yields null.
        return localizedDesc?.getLocalizedString() ?: desc
    }
}
