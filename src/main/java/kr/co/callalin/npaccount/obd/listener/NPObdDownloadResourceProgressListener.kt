package kr.co.callalin.npaccount.obd.listener

import kr.co.callalin.npaccount.obd.result.model.NPObdDownloadResourceProgress

/**
 * Told the bytes and files downloadResource has downloaded so far.
 */
fun interface NPObdDownloadResourceProgressListener {
    fun onProgress(progress: NPObdDownloadResourceProgress)
}
