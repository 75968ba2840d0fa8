package kr.co.callalin.npaccount.obd.listener

import kr.co.callalin.npaccount.obd.result.NPObdDownloadResourceResult

/**
 * Told the result of downloadResource.
 */
fun interface NPObdDownloadResourceResultListener {
    fun onResult(result: NPObdDownloadResourceResult)
}
