/*
 * Records the current game state message through the analytics layer's setCurrGameState when
 * NXPNXLog is initialized, and sends the result to the listener.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal suspend fun setCurrentGameState(listener: NXPAnalyticsListener, stateMessage: String) {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog need to init. send fail.")
        val result = NXDCallbackManager.createAnalyticsResult(
            false,
            NXDErrorUtil.NXLOG_NOT_INITIALIZE
        )
        // When NXPNXLog is not initialized, the analytics layer is never called; the listener
        // instead gets a failure carrying the not-initialized code.
        NXPNXLog.dispatchResult(result, listener)
    } else {
        ToyLog.dd("NXLog setCurrentGameState. stateMessage : $stateMessage")
        NXDAnalytics.setCurrGameState(stateMessage) { result ->
            NXPNXLog.dispatchResult(result, listener)
        }
    }
}
