/*
 * Turns byte arrays into Base64 text via Android's Base64 and into two-digit hex text.
 */
package com.callalin.core_ktx.core.extensions

import android.util.Base64
import java.util.Locale

fun ByteArray.base64EncodedString(flags: Int = Base64.DEFAULT): String {
    return Base64.encodeToString(this, flags)
}

fun ByteArray.toHexString(lowercase: Boolean = false): String {
    val builder = StringBuilder()
    for (byte in this) {
        // Negative bytes format unsigned, so -1 becomes FF.
        val hexChar = String.format(
            locale = Locale.ENGLISH,
            if (lowercase) "%02x" else "%02X", byte
        )
        builder.append(hexChar)
    }
    return builder.toString()
}
