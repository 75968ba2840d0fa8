package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Sets a new password on the Arena account of [email], with the code mailed to it.
 */
class NXPArenaResetPasswordRequest(email: String, code: String, newPassword: String) : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/arena/resetPassword.nx"
    override val requestValues: Map<String, Any> = mapOf("email" to email, "code" to code, "newPassword" to newPassword)
}
