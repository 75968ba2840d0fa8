package com.callalin.platform.ui.obd.worker

/**
 * Told the outcome of each object a [NUIObdDownloadJob] downloads.
 */
interface DownloadJobListener {
    fun onProgress(result: DownloadJobResult)
}
