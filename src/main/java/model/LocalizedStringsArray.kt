/*
 * Holds optional string lists for five languages and reports whether the current platform locale
 * has entries; each list defaults to null, so a payload without that language still decodes.
 */
package model

import io.lorralor.sharedmodule.Platform
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._LocalizedStringsArray")
data class LocalizedStringsArray(val en: List<String>? = null, val ko: List<String>? = null, val ja: List<String>? = null, val zh: List<String>? = null, val es: List<String>? = null) {

    // True when the device locale is one of the supported languages and its list has entries.
    fun hasMyLocaleLocalization(): Boolean {
        // Matching is exact on the locale string, so a value like "en-US" falls to the else branch
        // and yields false, as does an empty list.
        return when (Platform.locale) {
            "en" -> !en.isNullOrEmpty()
            "ko" -> !ko.isNullOrEmpty()
            "ja" -> !ja.isNullOrEmpty()
            "zh" -> !zh.isNullOrEmpty()
            "es" -> !es.isNullOrEmpty()
            else -> false
        }
    }

    /**
     * Prints the underscore-prefixed name rather than the data class default.
     */
    override fun toString(): String =
        "_LocalizedStringsArray(en=$en, ko=$ko, ja=$ja, zh=$zh, es=$es)"
}
