package kr.co.callalin.npaccount.obd.listener

import kr.co.callalin.npaccount.obd.result.NPObdCheckResourceResult

/**
 * Told the result of checkResource.
 */
fun interface NPObdCheckResourceResultListener {
    fun onResult(result: NPObdCheckResourceResult)
}
