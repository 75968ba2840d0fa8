package kr.co.callalin.npaccount.push

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Told whether push was set up on the device (errorCode 0 is success).
 */
fun interface NPPushInitializeListener {
    fun onResult(result: NXToyResult)
}
