/*
 * Queues a typed log entry with its data string through the analytics layer when NXPNXLog is
 * initialized, and reports the outcome to the listener.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal suspend fun sendNXLog(
    listener: NXPAnalyticsListener,
    type: String,
    logData: String
) {
    if (!NXPNXLog.isInitialized) {
        ToyLog.d(message = "NXLog : NXlog need to init. send fail.")
        val result = NXDCallbackManager.createAnalyticsResult(
            false,
            NXDErrorUtil.NXLOG_NOT_INITIALIZE
        )
        NXPNXLog.dispatchResult(result, listener)
    } else {
        // Because this call comes before the enqueue, restartLogSenderIfNeeded runs on every send
        // made after initialization.
        NXPNXLog.restartLogSenderIfNeeded(false)
        ToyLog.dd("NXLog.sendNXLog")
        NXDAnalytics.enqueueLog(type, logData) { result ->
            NXPNXLog.dispatchResult(result, listener)
        }
    }
}
