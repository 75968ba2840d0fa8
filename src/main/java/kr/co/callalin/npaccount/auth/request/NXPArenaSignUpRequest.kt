package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import kr.co.callalin.npaccount.auth.result.NXPArenaSignUpResponse

/**
 * Creates an Arena account of [emailID] with the hash of its password; its e-mail is to be verified.
 */
class NXPArenaSignUpRequest(emailID: String, encryptedPassword: String, locale: String, uuid: String) : NXToyRequest(NXPArenaSignUpResponse::class.java) {
    override val path: String = "/sdk/arena/signUp.nx"
    override val requestValues: Map<String, Any> = mapOf("emailID" to emailID, "password" to encryptedPassword, "locale" to locale, "uuid" to uuid)
}
