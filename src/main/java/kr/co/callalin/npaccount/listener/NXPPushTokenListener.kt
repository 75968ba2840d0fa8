package kr.co.callalin.npaccount.listener

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Told the device's push token, in an NPStringResult.
 */
fun interface NXPPushTokenListener {
    fun onResult(result: NXToyResult)
}
