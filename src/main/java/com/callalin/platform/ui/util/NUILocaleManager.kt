package com.callalin.platform.ui.util

import android.content.Context
import android.content.res.Configuration
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController
import com.callalin.core_ktx.localization.NXPLocale
import java.util.Locale

/**
 * Gives a context whose resources speak the SDK's language, which may differ from the device's.
 */
object NUILocaleManager {

    /**
     * The stored SDK locale, or the device's when none is stored.
     */
    private fun currentLocale(): NXPLocale.LOCALE {
        val stored = if (NXPCommonPreferenceController.preference == null) "" else NXPCommonPreferenceController.locale
        return NXPLocale.getLocaleCode(stored.ifEmpty { Locale.getDefault().toString() })
    }

    /**
     * A context over the same resources with the given locale, e.g. "ko_KR" reads values-ko-rKR,
     * then values-ko, then values.
     */
    @JvmStatic
    @JvmOverloads
    fun localizedContext(context: Context, locale: NXPLocale.LOCALE = currentLocale()): Context {
        val parts = locale.localeCode.split("_")
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale(parts[0], parts.getOrElse(1) { "" }))
        return context.createConfigurationContext(configuration)
    }
}
