package kr.co.callalin.npaccount.listener

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Told how the in-app account dialog ended: error code 0 with the account signed in, else why not.
 */
fun interface NPInAppLoginListener {
    fun onResult(result: NXToyResult)
}
