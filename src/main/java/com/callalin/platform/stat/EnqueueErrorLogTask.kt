/*
 * Queues an error log made of an error code and a comment with NXDAnalytics once NXPNXLog is
 * initialized. Before enqueueing, it asks NXPNXLog to restart its log sender if needed. The SDK
 * result, or a not-initialized failure, is routed to the listener via dispatchResult.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.NXDAnalyticsResult
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal class EnqueueErrorLogTask(
        private val listener: NXPAnalyticsListener,
        private val errorCode: Int,
        private val comment: String
) {
    fun execute() {
        if (!NXPNXLog.isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.")

            NXPNXLog.dispatchResult(
                    NXDCallbackManager.createAnalyticsResult(false, NXDErrorUtil.NXLOG_NOT_INITIALIZE),
                    listener
            )
            return
        }

        // This is reached only after the initialization check passes, and it runs before the log
        // goes to the SDK.
        NXPNXLog.restartLogSenderIfNeeded(false)

        ToyLog.dd("NXLog enqueue ErrorLog.")
        NXDAnalytics.enqueueErrorLog(errorCode, comment) { result: NXDAnalyticsResult ->
            NXPNXLog.dispatchResult(result, listener)
        }
    }
}
