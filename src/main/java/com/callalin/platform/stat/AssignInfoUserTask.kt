/*
 * Passes a key and a nullable value to NXDAnalytics.assignInfoUser, but only after NXPNXLog
 * reports it is initialized. Either the SDK's callback result or a locally built not-initialized
 * failure reaches the listener through NXPNXLog.dispatchResult.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.NXDAnalyticsResult
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal class AssignInfoUserTask(
        private val listener: NXPAnalyticsListener,
        private val key: String,
        private val value: Any?
) {
    fun execute() {
        if (!NXPNXLog.isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.")

            // The listener gets a failure result on this path instead of no callback at all.
            NXPNXLog.dispatchResult(
                    NXDCallbackManager.createAnalyticsResult(false, NXDErrorUtil.NXLOG_NOT_INITIALIZE),
                    listener
            )
            return
        }

        ToyLog.dd("NXLog enqueue assignInfoUser.")
        // Unlike the enqueue tasks, this one does not call restartLogSenderIfNeeded first.
        NXDAnalytics.assignInfoUser(key, value) { result: NXDAnalyticsResult ->
            NXPNXLog.dispatchResult(result, listener)
        }
    }
}
