/*
 * Forwards a type and log data to NXDAnalytics.enqueueLogOnlyOnce, guarded by NXPNXLog's
 * initialized flag. If the guard passes, it restarts the log sender if needed, then relays the SDK
 * callback result to the listener. Otherwise the listener receives a not-initialized failure.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.NXDAnalyticsResult
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal class EnqueueLogOnlyOnceTask(
        private val listener: NXPAnalyticsListener,
        private val type: String,
        private val logData: String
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

        // This runs after the guard and before enqueueing, the same order the other enqueue tasks
        // use.
        NXPNXLog.restartLogSenderIfNeeded(false)

        ToyLog.dd("NXLog enqueueLogOnlyOnce.")
        NXDAnalytics.enqueueLogOnlyOnce(type, logData) { result: NXDAnalyticsResult ->
            NXPNXLog.dispatchResult(result, listener)
        }
    }
}
