/*
 * Forwards each download progress update as a JSON string to onProgress and to
 * NUIObd.notifyDownloadProgress, abandoning unfinished handling when a newer update arrives.
 */
package com.callalin.platform.ui.obd

import android.content.Context
import com.callalin.platform.ui.obd.worker.NUIObdDownloadSharedFlow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectDownloadProgress(onProgress: (String) -> Unit, applicationContext: Context) {
    NUIObdDownloadSharedFlow.onProgress.collectLatest {
        onProgress(it.toJsonString())

        NUIObd.notifyDownloadProgress(applicationContext, it)
    }
}
