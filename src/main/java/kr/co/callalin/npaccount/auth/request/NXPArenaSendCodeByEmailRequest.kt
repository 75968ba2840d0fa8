/*
 * Builds the request that mails an Arena verification code, sending the e-mail, locale and device
 * uuid exactly as given.
 */
package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Mails the code that verifies [email] again.
 */
class NXPArenaSendCodeByEmailRequest(email: String, locale: String, uuid: String) : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/arena/sendCodeByEmail.nx"
    override val requestValues: Map<String, Any> = mapOf("email" to email, "locale" to locale, "uuid" to uuid)
}
