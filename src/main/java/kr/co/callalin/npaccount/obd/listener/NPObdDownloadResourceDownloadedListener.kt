package kr.co.callalin.npaccount.obd.listener

import kr.co.callalin.npaccount.obd.result.model.NPObdDownloadResourceDownloaded

/**
 * Told each resource file that downloadResource has put in place.
 */
fun interface NPObdDownloadResourceDownloadedListener {
    fun onDownloaded(downloaded: NPObdDownloadResourceDownloaded)
}
