package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.session.NXToySessionManager
import kr.co.callalin.npaccount.auth.result.NXPGetEncryptTokenByNexonSNResult

/**
 * Asks for the web token with which the signed-in Nexon account opens its account pages.
 */
class NXPGetEncryptTokenByNexonSNRequest : NXToyRequest(NXPGetEncryptTokenByNexonSNResult::class.java) {
    override val path: String = "/sdk/getEncryptTokenByNexonSN.nx"
    override val requestValues: Map<String, Any> = mapOf("npToken" to NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty())
}
