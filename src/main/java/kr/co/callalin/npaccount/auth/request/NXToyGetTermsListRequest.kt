package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.session.NXToySessionManager
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult

/**
 * Asks for the service's terms, and which of them the signed-in user agreed to; [method] is
 * "app" or "baseplate".
 */
class NXToyGetTermsListRequest(method: String) : NXToyRequest(NXToyTermsListResult::class.java) {
    override val path: String = "/sdk/getTermsList.nx"
    override val requestValues: Map<String, Any> = mapOf(
        "method" to method,
        "npToken" to NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty()
    )
}
