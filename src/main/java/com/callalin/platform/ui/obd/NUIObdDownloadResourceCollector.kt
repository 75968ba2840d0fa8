/*
 * Reacts to each finished download by choosing either the failure branch or the success branch and
 * building a localized message. Failure reports the error through the callback and a failure log.
 * Success writes a result log with byte count, durations and manifest name, hands the files map
 * and game version to onSuccess, and sends a completion log. It then posts the message as a local
 * notification on failure, or on success when the app was in the background, unless the
 * application is finishing.
 */
package com.callalin.platform.ui.obd

import android.app.NotificationManager
import android.content.Context

import com.callalin.core_ktx.core.utils.NXPApplicationUtil as NXApplicationUtil
import com.callalin.core_ktx.core.networking.rpcs.obd.response.NXPGetGameInformationResponse
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.obd.log.NUIObdNXLog
import com.callalin.platform.ui.obd.log.NUIObdPlexLog
import com.callalin.platform.ui.obd.model.NUIObdDownloadResult
import com.callalin.platform.ui.obd.worker.NUIObdDownloadSharedFlow
import com.callalin.platform.ui.util.NUILocaleManager

import kotlinx.coroutines.flow.FlowCollector

internal class NUIObdDownloadResourceCollector(
    private val applicationContext: Context,
    private val errorCallbackWithPlexLog: (NUIError) -> Unit,
    private val onSuccess: (Map<String, String>, String?) -> Unit,
    private val gameInformation: NXPGetGameInformationResponse
) : FlowCollector<NUIObdDownloadResult> {
    override suspend fun emit(value: NUIObdDownloadResult) {
        // A result with no files map still reaches onSuccess, as an empty map rather than null.
        val downloadResult = value.filesMap ?: emptyMap()
        val downloadError = value.error

        // Foreground state is read once, before any callback runs, so the later notification
        // decision and the completion log both use the same value.
        val isForeground = NXApplicationUtil.isRunningForeground(applicationContext)
        with(applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) {
            cancel(202020)
        }

        val notificationMessage =
            when {
                // A non-null error always wins, even if a files map is also present, so onSuccess
                // is never called for a result that carries an error.
                downloadError != null -> {
                    errorCallbackWithPlexLog.invoke(downloadError)
                    NUIObdNXLog.sendDownloadFailureLog(
                        downloadError.code,
                        NUIObdDownloadSharedFlow.downloadedBytes.get()
                    )
                    NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_download_failure)
                }

                else -> {
                    NUIObd.functionResultPlexLog(NUIObdPlexLog.PlexLogFunction.DownloadResource) { jsonObject ->
                        jsonObject.put("downloaded_bytes", NUIObd.downloadInformation.totalBytes)
                        jsonObject.put("download_duration", value.downloadDuration)
                        jsonObject.put("patch_duration", value.resourcePatchDuration)
                        jsonObject.put("resource_version", gameInformation.manifestName)
                    }

                    onSuccess.invoke(
                        downloadResult,
                        gameInformation.version
                    )
                    NUIObdNXLog.sendDownloadCompleteLog(
                        applicationContext,
                        NUIObdErrorCode.Success.code,
                        NUIObdDownloadSharedFlow.downloadedBytes.get(),
                        isForeground
                    )
                    NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_download_complete)
                }
            }

        // When the application is finishing, the callbacks and logs above have already run and
        // only the notification is skipped.
        if (NUIObd.isApplicationFinishing) {
            return
        }

        // A success seen while the app is in the foreground posts no notification. Every failure,
        // and a success while in the background, is notified and logged as a local push.
        if (downloadError != null || !isForeground) {
            val applicationName = NXApplicationUtil.getApplicationName(applicationContext)
            NUIObdNXLog.sendLocalPushLog(applicationName, notificationMessage)
            NUIObd.notifyDownloadResult(applicationContext, notificationMessage)
        }
    }
}
