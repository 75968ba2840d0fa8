/*
 * Pairs a downloaded resource's file name with its file path.
 */
package kr.co.callalin.npaccount.obd.result.model

data class NPObdDownloadResourceDownloaded(
    val fileName: String,
    val filePath: String
)
