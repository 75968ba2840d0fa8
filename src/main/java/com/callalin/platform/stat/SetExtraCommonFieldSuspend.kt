/*
 * Stores an extra common field, a key and value pair, in the analytics SDK and passes the SDK's
 * callback result to the optional listener via NXPNXLog.dispatchResult. When NXPNXLog is not
 * initialized, the SDK is never called and the listener gets a failure result with
 * NXLOG_NOT_INITIALIZE.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.NXDAnalyticsResult
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

suspend fun setExtraCommonFieldSuspend(listener: NXPAnalyticsListener?, key: String?, value: String?) {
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
    ToyLog.dd(
            "NXLog setExtraCommonField. key : \"$key\" value : \"$value"
    )
    // The nullable key and value are passed on without any check here.
    NXDAnalytics.setExtraCommonField(key, value) { result: NXDAnalyticsResult ->
        NXPNXLog.dispatchResult(
                result,
                listener
        )
    }
}
