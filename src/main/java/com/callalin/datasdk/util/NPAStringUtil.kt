package com.callalin.datasdk.util

import java.util.Locale

object NPAStringUtil {

    /**
     * Formats with the US locale, so digits stay ASCII and the decimal separator stays a dot
     * whatever the device locale is.
     */
    fun formatWithUSLocale(format: String, vararg args: Any?): String {
        return String.format(Locale.US, format, *args)
    }
}
