package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.session.model.NXToyTerm
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult

/**
 * Agrees to the terms of [termsList] marked agreed for the sign-in that [ticket] stands for, from
 * the device of [uuid]; the answer holds the account's token.
 */
class NXPAgreeTermsWithTicketRequest(ticket: String, uuid: String, languageCode: String?, termsList: List<NXToyTerm>) :
    NXToyRequest(NXToyAgreeTermResult::class.java) {
    override val path: String = "/sdk/agreeTermsWithTicket.nx"
    override val requestValues: Map<String, Any> = mapOf(
        "ticket" to ticket,
        "uuid" to uuid,
        "terms" to termsList.map { mapOf("termID" to it.termID, "isAgree" to it.isAgree) },
        "languageCode" to languageCode.orEmpty()
    )
}
