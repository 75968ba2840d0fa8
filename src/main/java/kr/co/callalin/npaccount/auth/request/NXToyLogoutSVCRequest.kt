package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager

/**
 * Signs the signed-in user out on the server; a play-now device's identifier, if given, is
 * withdrawn with it.
 */
class NXToyLogoutSVCRequest(withdrawDeviceIdentifier: String?) : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/signOut.nx"
    override val requestValues: Map<String, Any> = mapOf(
        "npToken" to NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty(),
        "withdrawDeviceIdentifier" to withdrawDeviceIdentifier.orEmpty()
    )
}
