/*
 * Asks the analytics layer to remove one extra common field by key, but only once NXPNXLog reports
 * that it is initialized.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal suspend fun removeExtraCommonField(listener: NXPAnalyticsListener, key: String) {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog need to init. send fail.")
        // Without initialization no removal is attempted, but the listener still gets a failed
        // result carrying the not-initialized error code.
        NXPNXLog.dispatchResult(
            NXDCallbackManager.createAnalyticsResult(false, NXDErrorUtil.NXLOG_NOT_INITIALIZE),
            listener
        )
    } else {
        ToyLog.dd("NXLog removeExtraCommonField. key : \"$key")
        NXDAnalytics.removeExtraCommonField(key) { result ->
            NXPNXLog.dispatchResult(result, listener)
        }
    }
}
