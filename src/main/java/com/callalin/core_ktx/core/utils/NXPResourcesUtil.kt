/*
 * Thin wrappers that load a drawable, a color or a color state list from resources, each resolved
 * against the given context's theme.
 */
package com.callalin.core_ktx.core.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat

object NXPResourcesUtil {
    @JvmStatic
    fun getDrawableByResId(context: Context, @DrawableRes resId: Int): Drawable? {
        // The result is nullable, so callers must handle a missing drawable.
        return ResourcesCompat.getDrawable(context.resources, resId, context.theme)
    }

    fun getColorByResId(context: Context, @ColorRes resId: Int): Int {
        // Returns a packed ARGB color value, not a resource ID.
        return context.resources.getColor(resId, context.theme)
    }

    fun getColorStateListByResId(context: Context, @ColorRes resId: Int): ColorStateList {
        return context.resources.getColorStateList(resId, context.theme)
    }
}
