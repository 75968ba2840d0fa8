/*
 * Passes a non-null app locale to the analytics layer once NXPNXLog is initialized; this path has
 * no listener and reports no result.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics

internal suspend fun setAppLocale(appLocale: String?) {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog need to init.")
    } else {
        ToyLog.dd("NXLog setAppLocale : $appLocale")
        appLocale?.let { NXDAnalytics.setAppLocale(it) }
    }
}
