/*
 * Serializable choice carrying optional text and image fields; its two accessors resolve display
 * values from localized data first.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmChoice")
data class KmmChoice(
    var text: String? = null,

    val image: String? = null,

    val imageUrl: String? = null,

    val localizedImageUrl: LocalizedStrings? = null,

    val imageSize: List<Int>? = null,

    val forceInclude: Boolean = false,

    val localizedText: LocalizedStrings? = null
) {
    fun getLocalizedChoiceText(): String? {
        // Falls back to text when localizedText is null or its lookup returns null; the image URL
        // accessor below follows the same rule.
        return localizedText?.getLocalizedString() ?: text
    }

    fun getLocalizedImageUrlString(): String? {
        return localizedImageUrl?.getLocalizedString() ?: imageUrl
    }

}
