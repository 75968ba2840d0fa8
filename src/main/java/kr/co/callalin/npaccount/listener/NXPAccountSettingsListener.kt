package kr.co.callalin.npaccount.listener

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Told how the setting the user chose in the account settings ended.
 */
fun interface NXPAccountSettingsListener {
    fun onResult(result: NXToyResult)
}
