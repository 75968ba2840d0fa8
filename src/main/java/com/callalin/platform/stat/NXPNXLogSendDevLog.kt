/*
 * Queues a developer log with a numeric level and a message through the analytics layer, behind
 * the same initialization check as the other NXPNXLog entry points.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal suspend fun sendDevLog(
    listener: NXPAnalyticsListener,
    level: Int,
    message: String
) {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog must be initialized before setting log level. Failed to set log level.")
        val result = NXDCallbackManager.createAnalyticsResult(
            false,
            NXDErrorUtil.NXLOG_NOT_INITIALIZE
        )
        NXPNXLog.dispatchResult(result, listener)
    } else {
        ToyLog.dd("NXLog enqueue sendDevLog.")
        // Unlike sendNXLog and sendFunnel, this path makes no restartLogSenderIfNeeded call before
        // it enqueues.
        NXDAnalytics.enqueueDevLog(level, message) { result ->
            NXPNXLog.dispatchResult(result, listener)
        }
    }
}
