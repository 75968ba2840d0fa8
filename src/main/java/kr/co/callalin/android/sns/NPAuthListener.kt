package kr.co.callalin.android.sns

import android.os.Bundle

/**
 * Told the outcome of an authentication step: its code (0 on success), a message, and the
 * values it gave (null on failure).
 */
fun interface NPAuthListener {
    fun onResult(resultCode: Int, resultMessage: String, loginInfo: Bundle?)
}
