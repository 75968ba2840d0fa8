/*
 * Decodes the remaining bytes of a ByteBuffer into a UTF-8 string.
 */
package com.callalin.core.util

import java.nio.charset.StandardCharsets

fun java.nio.ByteBuffer.convertToString(): String {

    // Decoding moves the buffer's position to its limit, so a second call returns an empty string.
    val charBuffer = StandardCharsets.UTF_8.decode(this)
    return charBuffer.toString()
}
