/*
 * Wraps a single NPObdDownloadInformation snapshot as a resource download progress value.
 */
package kr.co.callalin.npaccount.obd.result.model

data class NPObdDownloadResourceProgress(
    val downloadInformation: NPObdDownloadInformation,
)
