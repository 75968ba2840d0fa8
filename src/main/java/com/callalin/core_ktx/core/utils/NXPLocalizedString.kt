package com.callalin.core_ktx.core.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Reads a string resource in a given locale, whatever the device's locale is.
 */
object NXPLocalizedString {
    /**
     * [localeCode] such as "ja_JP"; an empty one reads the device's locale.
     */
    fun getText(context: Context, localeCode: String, resourceId: Int): String {
        if (localeCode.isEmpty()) return context.getString(resourceId)
        val parts = localeCode.split('_', '-')
        val configuration = Configuration(context.resources.configuration).apply {
            setLocale(Locale(parts[0], parts.getOrElse(1) { "" }))
        }
        return context.createConfigurationContext(configuration).getString(resourceId)
    }
}
