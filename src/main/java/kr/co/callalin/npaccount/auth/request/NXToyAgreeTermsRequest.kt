package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.session.model.NXToyTerm
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult

/**
 * Agrees, for the account of [credential], to the terms of [termsList] marked agreed; the answer
 * holds the account's new token.
 */
class NXToyAgreeTermsRequest(credential: NXPAuthRequestCredential, termsList: List<NXToyTerm>, languageCode: String?) :
    NXToyRequest(NXToyAgreeTermResult::class.java) {
    override val path: String = "/sdk/agreeTerms.nx"
    override val requestValues: Map<String, Any> = mapOf(
        "npToken" to credential.npToken.orEmpty(),
        "terms" to termsList.map { mapOf("termID" to it.termID, "isAgree" to it.isAgree) },
        "languageCode" to languageCode.orEmpty()
    )
}
