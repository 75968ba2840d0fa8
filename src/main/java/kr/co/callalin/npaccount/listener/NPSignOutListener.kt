package kr.co.callalin.npaccount.listener

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Told how a sign-out ended: error code 0 once the user is signed out, else why not.
 */
fun interface NPSignOutListener {
    fun onResult(result: NXToyResult)
}
