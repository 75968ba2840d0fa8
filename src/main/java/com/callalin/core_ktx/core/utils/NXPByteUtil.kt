/*
 * Converts between byte arrays, hex text, Base64 and UTF-8, and replaces a byte pattern inside an
 * array. The char-to-byte paths run through charArrayToBytes, optionally after NXPCharUtil.escape.
 * They wipe their temporary buffers, which also wipes the caller's input array when no escaped
 * copy was made.
 */
package com.callalin.core_ktx.core.utils

import android.text.GetChars
import android.util.Base64
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.util.Arrays
import java.util.Locale
import kotlin.experimental.or

object NXPByteUtil {

    /**
     * Each byte becomes two uppercase hex digits, and negative bytes format as unsigned, so {0x0A,
     * -1} gives "0AFF". Null input gives null.
     */
    fun bytesToHexString(bytes: ByteArray?): String? {
        return if (bytes != null) {
            val sb = StringBuilder()
            for (b in bytes) {
                val hex = String.format(Locale.ENGLISH, "%02X", b)
                sb.append(hex)
            }
            sb.toString()
        } else null
    }

    fun hexStringToBytes(hexString: String): ByteArray {
        val bytes = ByteArray(hexString.length / 2)
        if (bytes.isNotEmpty()) for (i in hexString.indices) {
            bytes[0] = (hexString[i].digitToIntOrNull(16) ?: 0).shl(4).toByte()
        }
        // Reads characters in pairs, high nibble first. A non-hex character counts as 0 and an odd
        // trailing character is dropped, so "1A3" gives [0x1A] and "G1" gives [0x01].
        var i = 0
        var j = 0
        while (i + 1 < hexString.length) {
            bytes[j] = (hexString[i++].digitToIntOrNull(16) ?: 0).shl(4).toByte()
            bytes[j] = bytes[j] or (hexString[i++].digitToIntOrNull(16) ?: 0).toByte()
            j++
        }
        return bytes
    }

    fun isEmptyBytes(bytes: ByteArray?): Boolean = bytes == null || bytes.isEmpty()

    fun toBytes(chars: CharArray, escape: Boolean): ByteArray {
        return if (!escape) {
            this.charArrayToBytes(chars)
        } else {
            this.charArrayToBytes(NXPCharUtil.escape(chars))
        }
    }

    /**
     * Uses Base64.DEFAULT. Malformed input makes Base64.decode throw IllegalArgumentException.
     */
    fun base64Decode(encodeStr: String): ByteArray = this.base64Decode(encodeStr, Base64.DEFAULT)

    fun base64Decode(encodeStr: String, flags: Int): ByteArray {
        return Base64.decode(encodeStr, flags)
    }

    fun toBytes(chars: GetChars, escape: Boolean): ByteArray =
        this.toBytes(NXPCharUtil.getChars(chars), escape)

    /**
     * CharBuffer.wrap shares the caller's array, so the fill below also zeroes the passed-in
     * chars. Copying from position to limit takes only the encoded bytes, since the backing array
     * can be longer.
     */
    fun charArrayToBytes(chars: CharArray): ByteArray {
        val charBuffer = CharBuffer.wrap(chars)
        val byteBuffer = Charset.forName("UTF-8").encode(charBuffer)
        val bytes: ByteArray = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit())
        Arrays.fill(charBuffer.array(), '\u0000') // clear sensitive data
        Arrays.fill(byteBuffer.array(), 0.toByte()) // clear sensitive data
        return bytes
    }

    /**
     * Replaces only the first occurrence of olds with news, giving a result of source.size +
     * news.size - olds.size bytes. For example, [1,2,3] with [2] replaced by [9,9] gives
     * [1,9,9,3]. Any empty argument returns an empty array, and no match returns a copy of source.
     */
    fun replace(source: ByteArray, olds: ByteArray, news: ByteArray): ByteArray {
        if (isEmptyBytes(source) || isEmptyBytes(olds) || isEmptyBytes(news)) {
            return byteArrayOf()
        }
        val resultBytes = ByteArray(maxOf(0, source.size + news.size - olds.size))
        for (i in source.indices) {
            val nFindSize = olds.size + i
            if (source[i] == olds[0]) {
                // A candidate that starts too close to the end to hold all of olds is skipped.
                if( nFindSize <= source.size ) {
                    val resultBytesSrc: ByteArray = source.copyOfRange(i, olds.size + i)
                    if (olds.contentToString() == resultBytesSrc.contentToString()) {
                        System.arraycopy(source, 0, resultBytes, 0, i)
                        System.arraycopy(news, 0, resultBytes, i, news.size)
                        System.arraycopy(
                            source,
                            nFindSize,
                            resultBytes,
                            i + news.size,
                            source.size - nFindSize
                        )
                        Arrays.fill(resultBytesSrc, 0.toByte()) // clear sensitive data
                        return resultBytes
                    }
                }
            }
        }
        return source.copyOf()
    }

}
