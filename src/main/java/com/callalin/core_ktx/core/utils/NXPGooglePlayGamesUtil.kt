package com.callalin.core_ktx.core.utils

import android.content.Context

/**
 * Tells whether the app runs on Google Play Games for PC, where some permissions do not exist.
 */
object NXPGooglePlayGamesUtil {
    private const val HPE_FEATURE = "com.google.android.play.feature.HPE_EXPERIENCE"

    @JvmStatic
    fun isHpePlatform(context: Context): Boolean = context.packageManager.hasSystemFeature(HPE_FEATURE)
}
