/*
 * Holds one text in up to five language fields and picks which to show: the device locale first,
 * then the current survey pack's default locale, then the first non-blank field.
 */
package model

import app.cloud.SurveyManager2
import io.lorralor.sharedmodule.Platform
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._LocalizedStrings")
data class _LocalizedStrings (
    val en: String? = null,
    val ko: String? = null,
    val ja: String? = null,
    val zh: String? = null,
    val es: String? = null
) {
    /**
     * Any locale outside the five codes yields null, even when other fields are set.
     */
    fun getCurrentLocaleString(): String? = when(Platform.locale) {
        "en" -> en
        "ko" -> ko
        "ja" -> ja
        "zh" -> zh
        "es" -> es
        else -> null
    }
    
    /**
     * Here an empty string counts as missing.
     */
    fun hasMyLocaleLocalization(): Boolean = when(Platform.locale) {
        "en" -> !en.isNullOrEmpty()
        "ko" -> !ko.isNullOrEmpty()
        "ja" -> !ja.isNullOrEmpty()
        "zh" -> !zh.isNullOrEmpty()
        "es" -> !es.isNullOrEmpty()
        else -> false
    }
    
    fun getFirstLocalizedString(): String? = listOf(en, ko, ja, zh, es).find { !it.isNullOrBlank() }
    
    fun getDefaultLocalizedString(): String? {
        // With no current survey pack, or a default locale outside the five codes, this falls back
        // to the first non-blank field.
        return when(SurveyManager2.currentSurveyPack?.defaultLocale) {
            "en" -> en
            "ko" -> ko
            "ja" -> ja
            "zh" -> zh
            "es" -> es
            else -> getFirstLocalizedString()
        }
    }
    
    /**
     * Only null falls through, so an empty string for the device locale is returned as is.
     */
    fun getLocalizedString(): String? = getCurrentLocaleString() ?: getDefaultLocalizedString()
}
