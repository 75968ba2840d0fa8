/*
 * Builds the request that sends the signed-in user's answers to terms, each term as its ID with
 * whether it was agreed.
 */
package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsWithoutUpdateToyTokenResult

/**
 * Agrees, for the signed-in user, to the terms of [termsList] marked agreed.
 */
class NXPAgreeTermsWithoutUpdateToyTokenRequest(termsList: List<NXToyTerm>) :
    NXToyRequest(NXPAgreeTermsWithoutUpdateToyTokenResult::class.java) {
    override val path: String = "/sdk/agreeTerms.nx"
    /**
     * The npToken is read from the session once, when the request is built; if it is null, an
     * empty string is sent.
     */
    override val requestValues: Map<String, Any> = mapOf(
        "npToken" to NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty(),
        "terms" to termsList.map { mapOf("termID" to it.termID, "isAgree" to it.isAgree) }
    )
}
