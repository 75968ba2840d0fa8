/*
 * Hands one key and value of extra user info to the analytics SDK and relays its callback result
 * to the optional listener through NXPNXLog.dispatchResult. Before NXPNXLog is initialized, it
 * dispatches an NXLOG_NOT_INITIALIZE failure without calling the SDK.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.NXDAnalyticsResult
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

suspend fun setUserExtraInfoSuspend(listener: NXPAnalyticsListener?, key: String?, value: String?) {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog need to init. send fail.")
        NXPNXLog.dispatchResult(
                NXDCallbackManager.createAnalyticsResult(
                        false,
                        NXDErrorUtil.NXLOG_NOT_INITIALIZE
                ),
                listener
        )
        return
    }
    ToyLog.dd("NXLog enqueue setUserExtraInfo.")
    // Key and value go to the SDK unchecked, so nulls are passed through as they are.
    NXDAnalytics.setUserExtraInfo(key, value) { result: NXDAnalyticsResult ->
        NXPNXLog.dispatchResult(
                result,
                listener
        )
    }
}
