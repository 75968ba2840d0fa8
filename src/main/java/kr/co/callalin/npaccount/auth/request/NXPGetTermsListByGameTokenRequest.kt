package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.requestpostman.request.NXToyRequest
import kr.co.callalin.npaccount.auth.result.NXPTermsListByGameTokenResult

/**
 * Asks for the terms of the account of [credential], agreed or not.
 */
class NXPGetTermsListByGameTokenRequest(credential: NXPAuthRequestCredential) : NXToyRequest(NXPTermsListByGameTokenResult::class.java) {
    override val path: String = "/sdk/getTermsListByGameToken.nx"
    override val requestValues: Map<String, Any> = mapOf("npToken" to credential.npToken.orEmpty())
}
