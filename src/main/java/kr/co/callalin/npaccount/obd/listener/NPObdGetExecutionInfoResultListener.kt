package kr.co.callalin.npaccount.obd.listener

import kr.co.callalin.npaccount.obd.result.NPObdGetExecutionInfoResult

/**
 * Told the result of getExecutionInfo.
 */
fun interface NPObdGetExecutionInfoResultListener {
    fun onResult(result: NPObdGetExecutionInfoResult)
}
