/*
 * Passes optional extra info to NXDAnalytics.enqueueSystemInfoLog after checking that NXPNXLog is
 * initialized, and relays the SDK callback result to the listener. Without initialization the
 * listener gets a NXLOG_NOT_INITIALIZE failure.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.NXDAnalyticsResult
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal class EnqueueSystemInfoLogTask(
        private val listener: NXPAnalyticsListener,
        private val extraInfo: Any?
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

        // There is no restartLogSenderIfNeeded call before this enqueue, unlike the other log
        // tasks.
        ToyLog.dd("NXLog enqueue SystemInfoLog.")
        // A null extraInfo is passed straight through to the SDK.
        NXDAnalytics.enqueueSystemInfoLog(extraInfo) { result: NXDAnalyticsResult ->
            NXPNXLog.dispatchResult(result, listener)
        }
    }
}
