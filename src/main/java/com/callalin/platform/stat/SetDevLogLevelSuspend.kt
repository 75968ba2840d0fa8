/*
 * Sets the analytics SDK's developer log level once NXPNXLog is initialized. The SDK's result goes
 * to the optional listener through NXPNXLog.dispatchResult. If NXPNXLog is not initialized, the
 * SDK is skipped and a failure result carrying NXLOG_NOT_INITIALIZE is dispatched instead.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.NXDAnalyticsResult
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

suspend fun setDevLogLevelSuspend(listener: NXPAnalyticsListener?, level: Int) {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog should be initialized before setting log level. Failed to set log level.")
        NXPNXLog.dispatchResult(
                NXDCallbackManager.createAnalyticsResult(
                        false,
                        NXDErrorUtil.NXLOG_NOT_INITIALIZE
                ),
                listener
        )
        return
    }
    ToyLog.dd("NXLog setDevLogLevel.")
    // The listener is answered from the SDK's callback rather than directly from this function.
    NXDAnalytics.setDevLogLevel(level) { result: NXDAnalyticsResult ->
        NXPNXLog.dispatchResult(
                result,
                listener
        )
    }
}
