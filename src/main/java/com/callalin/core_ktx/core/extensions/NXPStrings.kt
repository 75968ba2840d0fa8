/*
 * String helpers for Base64 conversion, format checks, email masking, byte-limited truncation,
 * bold spans and hex parsing. The Base64 conversions use the UTF-8 bytes that Kotlin's toByteArray
 * and String constructor default to. Only getMaskedEmail relies on another helper: it returns an
 * empty string when isValidEmail rejects the input.
 */
package com.callalin.core_ktx.core.extensions

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.Base64
import android.util.Patterns
import java.util.regex.Pattern
import kotlin.math.ceil

/**
 * String을 Base64로 디코딩 한 값으로 변환합니다.
 * ex) "dGVzdA==" -> "test"
 *
 * @param flag Base64 flag 값입니다. (default : Base64.DEFAULT)
 */
fun String.base64DecodeStr(flag: Int = Base64.DEFAULT): String {
    val byteArray = Base64.decode(this.toByteArray(), flag)
    return String(byteArray)
}

/**
 * String을 Base64로 인코딩 한 값으로 변환합니다.
 * ex) "test" -> "dGVzdA=="
 *
 * @param flag Base64 flag 값입니다. (default : Base64.NO_WRAP)
 */
fun String.base64EncodeStr(flag: Int = Base64.NO_WRAP): String {
    val byteArray = this.toByteArray()
    return Base64.encodeToString(byteArray, flag)
}

fun String.containsEmail(): Boolean {
    // The anchors make find act as a whole-string match, and the flag lets lowercase letters pass.
    return Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE)
        .matcher(this).find()
}

fun String?.orEmptyJsonString() = this ?: "{}"

fun String.isDigitsOnly(): Boolean {
    val size = this.length
    if (size <= 0) {
        return false
    }
    for (index in 0 until size) {
        // isDigit also accepts non-ASCII Unicode digits.
        if (!this[index].isDigit()) {
            return false
        }
    }
    return true
}

fun String.isBase64Encoded(): Boolean {
    // Length must be a multiple of four with at most two padding characters, and an empty string
    // also matches.
    val regex = Regex(
        pattern = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)?$"
    )
    return regex.matches(this)
}

fun String.isValidHttpUrl(): Boolean {
    return Patterns.WEB_URL.matcher(this).matches()
}

fun String.getMaskedEmail(): String {
    if (!this.isValidEmail()) {
        return ""
    }
    val emailParts = "@".toRegex().split(this)

    var nonEmptyParts = listOf<String>()
    if (emailParts.isNotEmpty()) {
        // Trailing empty pieces are dropped, so the first kept piece is the local part.
        for (i in emailParts.size - 1 downTo 0) {
            if (emailParts[i].isNotEmpty()) {
                nonEmptyParts = emailParts.subList(0, i + 1)
                break
            }
        }
    }

    val maskLength = ceil((nonEmptyParts.firstOrNull()?.length ?: 0) / 2.toDouble()).toInt()
    val maskRegex = "(^[^@]{$maskLength}|(?!^)\\G)[^@]".toRegex()
    return this.replace(maskRegex, "$1*")
}

fun String.isValidEmail(): Boolean {
    // Only requires a non-blank string that contains @ somewhere.
    val atIndex = indexOf("@")
    return this.trim().isNotEmpty() && atIndex > -1
}

fun String.truncateByBytes(limit: Int): String {
    var totalBytes = 0

    var i = 0
    while (i < this.length) {
        val char = this[i]
        val charBytes = when {
            char.code < 0x80 -> 1
            char.code < 0x800 -> 2
            Character.isHighSurrogate(char) -> 4 // 이모지 등 4바이트 문자 처리
            else -> 3
        }
        totalBytes += charBytes
        // Stops before the character that would exceed limit: "aé" with limit 2 counts 1 and then
        // 3, so it returns "a".
        if (totalBytes > limit) break
        i++
        if (Character.isHighSurrogate(char) && i < this.length) i++ // 이모지는 2개의 UTF-16 char가 필요
    }
    return this.substring(0, i)
}

fun String.toBoldSpannableString(start: Int, end: Int): SpannableString {
    val boldText = SpannableString(this)
    // end is inclusive, because the span runs to end + 1, so start 0 and end 2 bolds three
    // characters.
    if (start >= 0 && end >= 0 && start < end) {
        boldText.setSpan(
            StyleSpan(Typeface.BOLD),
            start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return boldText
}

/**
 * hex 문자열을 ByteArray로 변환
 * "4142" -> [0x41, 0x42]
 */
fun String.hexStringToBytes(): ByteArray {
    val len = this.length

    // A trailing odd character is ignored.
    val data = ByteArray(len / 2)

    var i = 0
    var j = 0

    while (i + 1 < len) {
        // Non-hex characters count as 0, so "4G" yields 0x40.
        data[j] = (((this[i].digitToIntOrNull(16) ?: 0) shl 4) or
                (this[i + 1].digitToIntOrNull(16) ?: 0)).toByte()
        i += 2
        j++
    }

    return data
}
