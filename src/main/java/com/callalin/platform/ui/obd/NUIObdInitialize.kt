/*
 * Resets the stored properties, cancels a named background worker, then requests game information
 * for the given application id. The stored application id and game information change only on
 * success. Each outcome goes through one local callback, which writes a result log before passing
 * the code, message and detail on to the caller's listener.
 */
package com.callalin.platform.ui.obd

import android.content.Context

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.obd.response.toJsonObject
import com.callalin.platform.ui.obd.log.NUIObdPlexLog

internal suspend fun initializeObd(applicationContext: Context, applicationId: String, listener: (Int, String, Any?) -> Unit) {
    NUIObd.initializeProperty()

    val callback: (Int, String, String) -> Unit = { code: Int, message: String, detail: String ->
        NUIObd.functionResultPlexLog(NUIObdPlexLog.PlexLogFunction.InitializeObd, applicationId) { jsonObject ->
            when (code) {
                // This reads NUIObd.gameInformation, which the success branch assigns before
                // invoking the callback, so the log contains the information just fetched.
                NUIObdErrorCode.Success.code -> jsonObject.put("game_info", NUIObd.gameInformation?.toJsonObject())
                else -> jsonObject.put("error", NUIObdPlexLog.Error(code, message).toJsonObject())
            }
        }

        listener.invoke(code, message, detail)
    }

    // The named worker is cancelled before the network request starts, whatever its outcome.
    NUIObd.workerCancel(applicationContext, "GSWifiConnectNotifyWorker")

    ToyLog.dd("[Initialize] Request $applicationId game information.")
    NUIObd.getGameInformation(
        applicationContext,
        applicationId,
        NUIObd.environment,
        NUIObd.webToken
    ).onSuccess {
        // Both values are stored before the callback runs, so the listener already sees them
        // assigned.
        NUIObd.applicationId = applicationId
        NUIObd.gameInformation = it

        callback.invoke(NUIObdErrorCode.Success.code, "", "")
    }.onFailure {
        it as NXPError
        callback.invoke(it.errorCode, it.errorText ?: "", it.errorDetail ?: "")
    }
}
