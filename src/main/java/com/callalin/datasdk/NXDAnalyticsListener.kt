package com.callalin.datasdk

import com.callalin.datasdk.core.NXDCallbackManager

/**
 * A callback that takes the result's values one by one instead of the NXDAnalyticsResult.
 * detailError is the result's errorCode. Being an NXDCallbackManager.Callback, it can be passed to
 * any NXDAnalytics call.
 */
interface NXDAnalyticsListener : NXDCallbackManager.Callback {
    fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int)

    override fun onResult(analyticsResult: NXDAnalyticsResult) {
        onResult(analyticsResult.success, analyticsResult.errorCode, analyticsResult.sendStartTs, analyticsResult.sendEndTs)
    }
}
