/*
 * Wipes the account number and session id kept in NXPNXLog.userInfo, then hands null to
 * NXDAnalytics.setUserInfo. Before initialization it only logs and returns, and there is no
 * listener to tell.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics

internal class ClearUserInfoTask {
    fun execute() {
        if (!NXPNXLog.isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.")
            return
        }

        NXPNXLog.userInfo.apply {
            accountNo = null
            sessionId = null
        }

        ToyLog.dd("clear NXPUserInfo")
        NXDAnalytics.setUserInfo(null)
    }
}
