package com.callalin.platform.ui.util

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.util.TypedValue

/**
 * Reads the SDK theme.
 */
object NUIThemeUtils {

    /**
     * The data of a theme attribute, e.g. the colour of R.attr.toyColorOnSurface; 0 when the
     * theme does not set it.
     */
    @JvmStatic
    fun getAttributeData(context: Context, attr: Int): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value.data else 0
    }

    /**
     * The URI with the colour system the context shows, "dark" or "light", as its "colorSystem"
     * query parameter, so a page can match the SDK's screens.
     */
    @JvmStatic
    fun toCurrentColorSystemUri(uri: Uri, context: Context): Uri {
        val nightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val colorSystem = if (nightMode == Configuration.UI_MODE_NIGHT_YES) "dark" else "light"
        return uri.buildUpon().appendQueryParameter("colorSystem", colorSystem).build()
    }
}

fun Context.getAttributeData(attr: Int): Int = NUIThemeUtils.getAttributeData(this, attr)
