/*
 * Queues a funnel log named funnelName through the analytics layer once NXPNXLog is initialized,
 * and reports the enqueue result to the listener.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.utils.NXPStringUtil as NXStringUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal suspend fun sendFunnel(
    listener: NXPAnalyticsListener,
    funnelInfo: String?,
    funnelName: String
) {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog need to init. send fail.")
        val result = NXDCallbackManager.createAnalyticsResult(
            false,
            NXDErrorUtil.NXLOG_NOT_INITIALIZE
        )
        NXPNXLog.dispatchResult(result, listener)
    } else {
        // Runs before either enqueue branch and passes false as its argument.
        NXPNXLog.restartLogSenderIfNeeded(false)
        // If isNull flags funnelInfo, null is passed explicitly and nothing about the info is
        // logged; otherwise the info is logged and passed as given.
        if (NXStringUtil.isNull(funnelInfo)) {
            NXDAnalytics.enqueueFunnelLog(funnelName, null) { result ->
                NXPNXLog.dispatchResult(result, listener)
            }
        } else {
            ToyLog.dd("NXLog : enqueueLog $funnelInfo")
            NXDAnalytics.enqueueFunnelLog(funnelName, funnelInfo) { result ->
                NXPNXLog.dispatchResult(result, listener)
            }
        }
    }
}
