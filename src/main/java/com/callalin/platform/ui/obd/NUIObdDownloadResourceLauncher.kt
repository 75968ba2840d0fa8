/*
 * Starts three sibling coroutines in the caller's scope, for progress, downloaded-file and
 * final-result events. It returns at once without waiting for them. They run independently, so a
 * slow callback on one stream does not hold up the others, and cancelling the receiver scope stops
 * all three.
 */
package com.callalin.platform.ui.obd

import android.content.Context

import com.callalin.core_ktx.core.networking.rpcs.obd.response.NXPGetGameInformationResponse
import com.callalin.platform.ui.model.NUIError

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.startDownloadResource(
    onProgress: (String) -> Unit,
    applicationContext: Context,
    onDownloaded: (String, String) -> Unit,
    errorCallbackWithPlexLog: (NUIError) -> Unit,
    onSuccess: (Map<String, String>, String?) -> Unit,
    gameInformation: NXPGetGameInformationResponse
) {
    launch {
        collectDownloadProgress(onProgress, applicationContext)
    }

    launch {
        collectDownloaded(onDownloaded)
    }

    launch {
        collectDownloadResult(
            applicationContext = applicationContext,
            errorCallbackWithPlexLog = errorCallbackWithPlexLog,
            onSuccess = onSuccess,
            gameInformation = gameInformation
        )
    }
}
