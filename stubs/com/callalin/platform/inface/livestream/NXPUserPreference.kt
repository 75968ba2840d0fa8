package com.callalin.platform.inface.livestream

import android.content.Context

/**
 * Part of the livestream stand-in: where the native library keeps its state between runs; the
 * stand-in keeps it in memory and needs nothing from the context.
 */
object NXPUserPreference {
    fun initialize(context: Context) {}
}
