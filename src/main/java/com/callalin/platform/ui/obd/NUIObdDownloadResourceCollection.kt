/*
 * Launches a collector on the shared download-result flow and suspends while it runs, so each
 * emitted result goes to a new NUIObdDownloadResourceCollector built from these callbacks and this
 * game information.
 */
package com.callalin.platform.ui.obd

import android.content.Context

import com.callalin.core_ktx.core.networking.rpcs.obd.response.NXPGetGameInformationResponse
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.obd.worker.NUIObdDownloadSharedFlow

internal suspend fun collectDownloadResult(
    applicationContext: Context,
    errorCallbackWithPlexLog: (NUIError) -> Unit,
    onSuccess: (Map<String, String>, String?) -> Unit,
    gameInformation: NXPGetGameInformationResponse
) {
    NUIObdDownloadSharedFlow
        .onResult
        .collect(
            NUIObdDownloadResourceCollector(
                applicationContext = applicationContext,
                errorCallbackWithPlexLog = errorCallbackWithPlexLog,
                onSuccess = onSuccess,
                gameInformation = gameInformation
            )
        )
}
