/*
 * Fetches game information for the stored application id, environment and web token, and reports
 * the outcome through a three-argument listener.
 */
package com.callalin.platform.ui.obd

import android.content.Context

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError

internal suspend fun requestExecutionInfo(applicationContext: Context, listener: (Int, String, Any?) -> Unit) {
    ToyLog.dd("${NUIObd.applicationId} execution information request.")

    NUIObd.getGameInformation(
        applicationContext,
        NUIObd.applicationId,
        NUIObd.environment,
        NUIObd.webToken
    ).onSuccess {
        // On success the listener gets the success code, an empty message and the execution info
        // as its payload.
        listener.invoke(NUIObdErrorCode.Success.code, "", it.executionInfo)
    }.onFailure {
        it as NXPError
        // On failure the payload is an empty string rather than null, and a missing error text
        // also becomes an empty string.
        listener.invoke(it.errorCode, it.errorText ?: "", "")
    }
}
