package com.callalin.platform.stat

import com.callalin.platform.stat.result.NPAnalyticsResult

/**
 * Told the outcome of one NXLog call: NXPNXLog.dispatchResult gives onResult the result's values
 * on the main thread, and DispatchResultTask gives onComplete the whole result.
 */
interface NXPAnalyticsListener {
    fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int)

    fun onComplete(result: NPAnalyticsResult)
}
