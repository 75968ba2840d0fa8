package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Changes the password of the Arena account of [email] from [password] to [newPassword].
 */
class NXPArenaChangePasswordRequest(email: String, password: String, newPassword: String) : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/arena/changePassword.nx"
    override val requestValues: Map<String, Any> = mapOf("email" to email, "password" to password, "newPassword" to newPassword)
}
