package kr.co.callalin.npaccount.listener

import kr.co.callalin.npaccount.board.result.NXPUserConsentStateResult

/**
 * Told the user's answer to a consent popup (agreementStatus and agreedAt), or the error.
 */
fun interface NXPUserConsentStateListener {
    fun onResult(result: NXPUserConsentStateResult)
}
