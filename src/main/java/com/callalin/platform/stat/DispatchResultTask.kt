/*
 * Converts an SDK NXDAnalyticsResult into an NPAnalyticsResult by copying its success flag, error
 * code and error text, then hands it to the listener's onComplete.
 */
package com.callalin.platform.stat

import com.callalin.datasdk.NXDAnalyticsResult
import com.callalin.platform.stat.result.NPAnalyticsResult

internal class DispatchResultTask(
        private val listener: NXPAnalyticsListener,
        private val analyticsResult: NXDAnalyticsResult
) {
    fun execute() {
        listener.onComplete(
                NPAnalyticsResult().also {
                    // The success flag sits on the nested result object, not on NPAnalyticsResult
                    // itself.
                    it.result.success = analyticsResult.success
                    it.errorCode = analyticsResult.errorCode
                    it.errorText = analyticsResult.errorText
                }
        )
    }
}
