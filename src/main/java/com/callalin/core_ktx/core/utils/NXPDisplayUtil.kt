package com.callalin.core_ktx.core.utils

import android.content.Context
import android.content.res.Resources

/**
 * Display Util.
 *
 * @constructor Create empty Display util
 */
object NXPDisplayUtil {
     /**
     * Dip to px.
     *
     * @param context Content 값
     * @param dip Double 치수 값.
     * @return dip Double 치수 값을 픽셀 값으로 변환한 값.
     */
    fun dipToPix(context:Context, dip: Double): Int {
        val densityScale = context.resources.displayMetrics.density
        // The fraction is truncated. For example, 10.5 dip at density 1.5 is 15.75, which becomes
        // 15 px.
        return (dip * densityScale).toInt()
    }

    /**
     * Dp to px.
     *
     * @param dp 변경값.
     * @return dp을 픽셀 값으로 변환한 값.
     */
    fun dpToPx(dp: Float): Float {
        // This uses system resources, not an app context. For example, 480 dpi / 160 = 3, so 10 dp
        // becomes 30 px.
        return dp * (Resources.getSystem().displayMetrics.densityDpi / 160f)
    }

    /**
     * Px to dp.
     *
     * @param px 변경값.
     * @return px의 dp 값.
     */
    fun pxToDp(px: Float): Float {
        return px / (Resources.getSystem().displayMetrics.densityDpi / 160f)
    }
}
