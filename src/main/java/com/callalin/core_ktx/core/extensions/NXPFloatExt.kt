/*
 * Converts between dp and px by the ratio of system display density to default density; at 320
 * dpi, 10 dp gives 20 px.
 */
package com.callalin.core_ktx.core.extensions

import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * Dp -> Px 변환
 */
fun Float.dpToPx(): Float {
    return this * (Resources.getSystem().displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}

/**
 * Px -> Dp 변환
 */
fun Float.pxToDp(): Float {
    return this / (Resources.getSystem().displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}
