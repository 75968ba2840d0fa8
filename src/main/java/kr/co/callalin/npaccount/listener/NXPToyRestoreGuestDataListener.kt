package kr.co.callalin.npaccount.listener

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Told the guest account a backup code restored, in an NXToyRestoreGuestDataResult, or why it was
 * not restored.
 */
fun interface NXPToyRestoreGuestDataListener {
    fun onResult(result: NXToyResult)
}
