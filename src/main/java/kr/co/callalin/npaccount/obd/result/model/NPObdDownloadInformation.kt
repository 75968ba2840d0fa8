/*
 * Holds byte and file counts for a download, all defaulting to zero.
 */
package kr.co.callalin.npaccount.obd.result.model

data class NPObdDownloadInformation(
    val downloadedBytes: Long = 0,
    val totalBytes: Long = 0,
    val downloadedFileCount: Int = 0,
    val totalFileCount: Int = 0,
)
