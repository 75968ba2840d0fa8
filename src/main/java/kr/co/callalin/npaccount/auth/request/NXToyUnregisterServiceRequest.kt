package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager

/**
 * Takes the signed-in account out of this game (service); the account itself stays.
 */
class NXToyUnregisterServiceRequest : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/unregisterService.nx"
    override val requestValues: Map<String, Any> = mapOf("npToken" to NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty())
}
