/*
 * Pairs a server path with the three values the code check sends, and hands NXToyResult to the
 * base class as the answer type, so no extra fields come back.
 */
package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Verifies [email] with the [code] mailed to it.
 */
class NXPArenaVerifyCodeRequest(email: String, code: String, uuid: String) : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/arena/verifyCode.nx"
    override val requestValues: Map<String, Any> = mapOf("email" to email, "code" to code, "uuid" to uuid)
}
