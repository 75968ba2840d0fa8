/*
 * Copies the current session's identity into the shared NXPNXLog.userInfo object, then hands that
 * object to the analytics SDK. Unlike the other setters, it takes no listener and only logs and
 * returns when NXPNXLog is uninitialized. All six userInfo fields are written before setUserInfo
 * runs, so the SDK receives this session's values.
 */
package com.callalin.platform.stat

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPStringUtil
import com.callalin.datasdk.NXDAnalytics

suspend fun setUserInfoSuspend() {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog need to init. send fail.")
        return
    }
    val session = NXToySessionManager.getInstance().session
    // A missing user id is reported as "0".
    val userId = if (NXPStringUtil.isNullOrEmpty(session.userId)) "0" else session.userId
    val umKey =
            session.umKey
    NXPNXLog.userInfo.guid = userId
    // userId must parse as a Long: the "0" fallback does, but a non-numeric id throws
    // NumberFormatException here.
    NXPNXLog.userInfo.npsn = userId.toLong()
    NXPNXLog.userInfo.umk = umKey
    NXPNXLog.userInfo.nexonSn = NXPNXLog.getNexonSN(session)
    // Example: an nexonSn of 5 or null gives the auth environment, while exactly 0 gives null.
    NXPNXLog.userInfo.nexonSnType =
            if ((NXPNXLog.userInfo.nexonSn == null) || (NXPNXLog.userInfo.nexonSn != 0L)
            ) NXPNXLog.getAuthEnvironment()
            else null
    NXPNXLog.userInfo.tpaType = session.getType().toString()
    ToyLog.dd(
            "NXLog : userInfo.npsn: "
                    + NXPNXLog.userInfo.npsn
                    + ", userInfo.guid: "
                    + NXPNXLog.userInfo.guid
                    + ", userInfo.umk: "
                    + NXPNXLog.userInfo.umk
                    + ", userInfo.nexonSn: "
                    + NXPNXLog.userInfo.nexonSn
                    + ", userInfo.nexonSnType: "
                    + NXPNXLog.userInfo.nexonSnType
                    + ", userInfo.tpaType: "
                    + NXPNXLog.userInfo.tpaType
    )
    NXDAnalytics.setUserInfo(NXPNXLog.userInfo)
}
