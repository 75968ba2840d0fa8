/*
 * Copies all characters of a GetChars text into a new CharArray.
 */
package com.callalin.core_ktx.core.extensions

import android.text.GetChars

fun GetChars.toCharArray(): CharArray {
    val result = CharArray(length)
    getChars(0, length, result, 0)
    return result
}
