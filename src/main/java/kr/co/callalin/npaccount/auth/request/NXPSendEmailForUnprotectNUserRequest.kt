package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Asks the server to mail [emailId], in [localeCode]'s language, the code that resets the password
 * of an account left unprotected.
 */
class NXPSendEmailForUnprotectNUserRequest(emailId: String?, localeCode: String) : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/sendEmailForUnprotectNUser.nx"
    override val requestValues: Map<String, Any> = mapOf("emailId" to emailId.orEmpty(), "localeCode" to localeCode)
}
