/*
 * Reads the lorralor usage flags once from the NUIService singleton at construction and keeps them
 * as fixed fields; serviceAvailable is true when at least one feature is on.
 */
package kr.co.callalin.npaccount.lorralor

import com.callalin.platform.ui.service.NUIService
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLorralorUsage

class MTKUsage {
    val useStreaming: Boolean
    val useSurvey: Boolean
    val useScreenshot: Boolean

    init {
        val lorralorUsage: NXPLorralorUsage = NUIService.getInstance().getLorralorUsage()
        // Streaming needs both the service's flag and isRTCEnabled to be true.
        useStreaming = lorralorUsage.canStreaming() && isRTCEnabled()
        useSurvey = lorralorUsage.canSurvey()
        useScreenshot = lorralorUsage.canScreenshot()
    }

    fun serviceAvailable(): Boolean {
        return useStreaming || useSurvey || useScreenshot
    }

    private fun isRTCEnabled(): Boolean {
        return true
    }
}
