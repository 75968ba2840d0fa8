/*
 * Email helpers: a case-insensitive whole-string pattern match, a loose check for non-blank text
 * containing '@', and masking that stars the latter half of the local part.
 */
package com.callalin.core_ktx.core.extensions

import com.callalin.core_ktx.core.utils.NXPStringUtil
import java.util.regex.Pattern

/**
 * 이메일 체크
 */
fun String.containsEmail(): Boolean {
    val pattern = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}\$", Pattern.CASE_INSENSITIVE)
    val matcher = pattern.matcher(this)
    return matcher.find()
}

/**
 * 이메일 마스킹
 */
fun String.getMaskedEmail(): String {
    val email = this
    if (!NXPStringUtil.isValidEmail(email)) {
        return ""
    }
    return Regex("@").split(email, 0).run {
        // 뒤쪽의 빈 문자열을 제거합니다.
        if (this.isNotEmpty()) {
            for (i in this.indices.reversed()) {
                if (this[i].isNotEmpty()) {
                    return@run this.take(i + 1)
                }
            }
        }
        emptyList<String>()
    }.firstOrNull().orEmpty().run {
        email.replace(
            Regex("(^[^@]{${Math.ceil((this.length / 2.0)).toInt()}}|(?!^)\\G)[^@]"),
            "$1*"
        )
    }
}

/**
 * Email 유효성 체크
 */
fun String.isValidEmail() : Boolean = this.trim().isNotEmpty() && this.indexOf("@") > -1
