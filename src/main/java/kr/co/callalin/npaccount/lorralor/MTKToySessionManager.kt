/*
 * Decides whether the Lorralor SDK may be used for the current session. It checks the session's
 * user id and token, the service id and the MTKUsage flags. If all pass, it calls
 * MTKManager.toyInitialize with config values from NXPApplicationConfigManager, read fresh on each
 * attempt. isReady reflects only the latest attempt.
 */
package kr.co.callalin.npaccount.lorralor

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core_ktx.core.log.ToyLog
import mtk.MTKManager

/**
 * Re-runs the Lorralor login on every session change or update. isReady gates every forwarding
 * call in MTKSDK.
 */
internal class MTKToySessionManager: NXPToySessionObserver {

    var isReady: Boolean = false
        private set

    /**
     * Only the Live server environment maps to "prod". Every other environment gets "debug".
     */
    private fun getEnv(): String {
        return if (
            NXPApplicationConfigManager
                .getInstance()
                .serverEnvironment == NXPApplicationConfigInterface.ServerEnvironment.Live
        ) { "prod" } else { "debug" }
    }

    private fun getServerURL(): String {
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Lorralor)
    }

    private fun getServiceId(): String {
        return NXPApplicationConfigManager.getInstance().serviceId
    }

    private fun login(session: NXToySession?) {
        // If session is null, it logs out
        val lorralorUsage = MTKUsage()
        val serviceId = getServiceId()
        val guid = session?.getUserId()
        val npToken = session?.getNptoken()
        val serverURL = getServerURL()
        val environment = getEnv()
        // A non-empty token is logged as "***", for example "abc" becomes "***". A null or empty
        // token is printed as is.
        val maskedNpToken = if (npToken.isNullOrEmpty()) npToken else "***"

        ToyLog.dd("MTKSDK - toyInitialize (serviceId : $serviceId, guid : $guid, npToken : $maskedNpToken, serverURL : $serverURL, lorralorUsage : $lorralorUsage, environment : $environment)")

        // Any failed check sets isReady to false and returns without calling MTKManager. A null
        // session therefore sends nothing to the SDK from this class.
        if (
            guid.isNullOrEmpty() ||
            npToken.isNullOrEmpty() ||
            serviceId.isEmpty() ||
            lorralorUsage.serviceAvailable().not()
        ) {
            isReady = false
            return
        }
        MTKManager.toyInitialize(
            serviceId,
            guid,
            npToken,
            serverURL,
            lorralorUsage.useStreaming,
            lorralorUsage.useSurvey,
            lorralorUsage.useScreenshot,
            environment
        )
        // If toyInitialize throws, this line is skipped and isReady keeps its previous value.
        isReady = true
    }

    override fun onChange(session: NXToySession?) {
        login(session)
    }

    override fun onUpdate(session: NXToySession) {
        login(session)
    }
}
