/*
 * Asks the analytics layer to clear the info-user log body once NXPNXLog is initialized, and sends
 * the outcome of either branch to the listener.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal suspend fun removeInfoUserLogBody(listener: NXPAnalyticsListener) {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog need to init. send fail.")
        NXPNXLog.dispatchResult(
            NXDCallbackManager.createAnalyticsResult(false, NXDErrorUtil.NXLOG_NOT_INITIALIZE),
            listener
        )
    } else {
        ToyLog.dd("Remove InfoUser LogBody")
        // The callback's result goes straight to dispatchResult, so the listener sees the
        // analytics layer's own success or error.
        NXDAnalytics.removeInfoUserLogBody { result ->
            NXPNXLog.dispatchResult(result, listener)
        }
    }
}
