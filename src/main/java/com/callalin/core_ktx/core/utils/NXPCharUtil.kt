/*
 * Escapes and unescapes character arrays in a JSON-like backslash form, converts UTF-8 bytes to
 * chars, and offers small null and empty checks. escape and unescape build their output in a
 * StringBuilder, copy it into a fresh array and overwrite the builder with NUL characters.
 * toCharArray likewise zeroes its buffers, including the caller's byte array.
 */
package com.callalin.core_ktx.core.utils

import android.text.GetChars
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.util.Arrays

object NXPCharUtil {

    /**
     * Compares by length and element content, not by identity.
     */
    fun equals(chars1: CharArray, chars2: CharArray): Boolean {
        return Arrays.equals(chars1, chars2)
    }

    fun escape(chars: CharArray): CharArray {
        val escapeBuf = StringBuilder()
        for (c in chars) {
            when (c) {
                '"', '/', '\\' -> {
                    escapeBuf.append('\\')
                    escapeBuf.append(c)
                }
                '\t' -> escapeBuf.append("\\t")
                '\b' -> escapeBuf.append("\\b")
                '\n' -> escapeBuf.append("\\n")
                '\r' -> escapeBuf.append("\\r")
                else -> if (c <= '\u001f') {
                    escapeBuf.append(String.format("\\u%04x", c.code))
                } else {
                    escapeBuf.append(c)
                }
            }
        }
        val escapedChars = CharArray(escapeBuf.length)
        escapeBuf.getChars(0, escapeBuf.length, escapedChars, 0)
        // Overwrites the builder so the escaped text does not linger in it after the copy.
        for (i in 0 until escapeBuf.length) {
            escapeBuf.setCharAt(i, '\u0000')
        }
        return escapedChars
    }

    /**
     * Reverses escape and also accepts \' and eight-digit \U escapes. A hex run that is not valid
     * makes toInt(16) throw NumberFormatException, and nothing here catches it.
     */
    fun unescape(chars: CharArray): CharArray {
        val unEscapeBuf = StringBuilder()
        var index: Char
        var i = 0
        while (i < chars.size) {
            index = chars[i]
            if (index == '\\') {
                // 마지막 문자만 \인 경우
                if (i == chars.size - 1) {
                    unEscapeBuf.append(index)
                    i = i + 1
                    continue
                }
                // Recognized two-character escapes advance i once after this when and once more at
                // the loop end, consuming both characters.
                when (chars[i + 1]) {
                    '\\' -> unEscapeBuf.append('\\')
                    'b' -> unEscapeBuf.append('\b')
                    'n' -> unEscapeBuf.append('\n')
                    'r' -> unEscapeBuf.append('\r')
                    't' -> unEscapeBuf.append('\t')
                    '\"' -> unEscapeBuf.append('\"')
                    '\'' -> unEscapeBuf.append('\'')
                    '/' -> unEscapeBuf.append('/')
                    'u' -> {
                        if (i >= chars.size - 5) {
                            break
                        }
                        unEscapeBuf.append(
                            Character.toChars(
                                ("" + chars[i + 2] + chars[i + 3] + chars[i + 4] + chars[i + 5]).toInt(
                                    16
                                )
                            )
                        )
                        // skip the whole \uXXXX sequence
                        i = i + 6
                        continue
                    }
                    'U' -> {
                        // Needs eight hex digits at i+2 to i+9, otherwise decoding stops here as
                        // above. A value beyond U+10FFFF makes Character.toChars throw
                        // IllegalArgumentException.
                        if (i >= chars.size - 9) {
                            break
                        }
                        unEscapeBuf.append(
                            Character.toChars(
                                ("" + chars[i + 2] + chars[i + 3] + chars[i + 4] + chars[i + 5] + chars[i + 6] + chars[i + 7] + chars[i + 8] + chars[i + 9]).toInt(
                                    16
                                )
                            )
                        )
                        // skip the whole \UXXXXXXXX sequence
                        i = i + 10
                        continue
                    }
                    // unknown escape: the backslash is kept and the following char is skipped
                    else -> unEscapeBuf.append('\\')
                }
                i = i + 1
            } else {
                unEscapeBuf.append(index)
            }
            i = i + 1
        }
        val unescapedChars = CharArray(unEscapeBuf.length)
        unEscapeBuf.getChars(0, unEscapeBuf.length, unescapedChars, 0)
        for (i in 0 until unEscapeBuf.length) {
            unEscapeBuf.setCharAt(i, '\u0000')
        }
        return unescapedChars
    }

    /**
     * Copies the full text of a GetChars source into a new array sized to its length.
     */
    fun getChars(chars: GetChars): CharArray {
        val result = CharArray(chars.length)
        chars.getChars(0, chars.length, result, 0)
        return result
    }

    fun isNotEmpty(chars: CharArray?): Boolean {
        return !isNullOrEmpty(chars)
    }

    fun isNullOrEmpty(chars: CharArray?): Boolean {
        return chars == null || chars.isEmpty()
    }

    /**
     * Decodes UTF-8, replacing malformed input with U+FFFD. ByteBuffer.wrap shares the caller's
     * array, so the fill zeroes the passed-in bytes. Copying from position to limit drops unused
     * space in the decoder's array.
     */
    fun toCharArray(bytes: ByteArray): CharArray {
        val byteBuffer: ByteBuffer = ByteBuffer.wrap(bytes)
        val charBuffer: CharBuffer = Charset.forName("UTF-8").decode(byteBuffer)
        val chars: CharArray = Arrays.copyOfRange(charBuffer.array(), charBuffer.position(), charBuffer.limit())
        Arrays.fill(charBuffer.array(), '\u0000') // clear sensitive data
        Arrays.fill(byteBuffer.array(), 0.toByte()) // clear sensitive data

        return chars
    }

}
