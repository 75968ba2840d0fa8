package com.callalin.core_ktx.core.utils

import android.view.Window
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * UI Util
 */
object NXPUIUtil {
    /**
     * Remove status bar & navigation bar. ([WindowInsetsCompat.Type.navigationBars]).
     */
    @JvmStatic
    fun hideSystemUI(window: Window) {
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Lets content draw behind the bars so hiding them doesn't resize or leave gaps in the
        // layout.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        windowInsetsController.hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
        // A swipe shows the bars temporarily; they hide again on their own.
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    /**
     * Adjusts the layout of the display cutout. Only usable with Android 9.0+.
     * [WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER]: Never display the Notch
     * [WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES]: Display in cutouts (short edges only)
     */
    @JvmStatic
    fun displayCutoutModeShortEdges(window: Window) {
        val lp: WindowManager.LayoutParams = window.attributes
        // This field exists only from API 28; callers must check the SDK version first.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        window.attributes = lp
    }
}

/**
 * Hides this window's status and navigation bars.
 */
fun Window.hideSystemUI() = NXPUIUtil.hideSystemUI(this)
