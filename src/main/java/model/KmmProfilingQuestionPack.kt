/*
 * Holds a serializable question pack and works out its display text by trying the current locale
 * string, then the first localized string. Whether it shows as a profile pack depends on whether
 * ThinkerDataManager reports the locale as localized.
 */
package model

import app.cloud.ThinkerDataManager
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmProfilingQuestionPack")
data class KmmProfilingQuestionPack(
    val name: String? = null,
    val localizedName: LocalizedStrings? = null,
    val localizedDescription: LocalizedStrings? = null,
    val sequence: Int = 0
) : ParseObject() {

    fun getLocalizedDescription(): String? {
        localizedDescription?.let { ld ->
            ld.getCurrentLocaleString()?.let { return it }
            return ld.getFirstLocalizedString()
        }
        return null
    }

    fun getLocalizedPackName(): String? {
        // The plain name is used only when localizedName is null; if localizedName exists but has
        // no usable entry, the result is null.
        localizedName?.let { ln ->
            return ln.getCurrentLocaleString() ?: ln.getFirstLocalizedString()
        }
        return name
    }

    /** When the user's locale is localized, only packs with a non-blank name in that locale are shown. */
    fun shouldShowAsProfilePack(): Boolean {
        return if (ThinkerDataManager.isMyLocaleLocalized()) {
            val localized = localizedName?.getCurrentLocaleString()
            localized != null && !localized.isBlank()
        } else {
            true
        }
    }
}
