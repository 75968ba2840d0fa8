package kr.co.callalin.npaccount.listener

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The older form's listener: told whether push was set up on the device.
 */
fun interface NPGCMListener {
    fun onResult(result: NXToyResult)
}
