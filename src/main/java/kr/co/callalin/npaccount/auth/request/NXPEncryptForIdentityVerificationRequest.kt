package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.session.NXToySessionManager
import kr.co.callalin.npaccount.auth.result.NXPEncryptForIdentityVerificationResponse

/**
 * Asks for the web token and state that open the identity verification page for the signed-in user.
 */
class NXPEncryptForIdentityVerificationRequest :
    NXToyRequest(NXPEncryptForIdentityVerificationResponse::class.java) {
    override val path: String = "/sdk/encryptForIdentityVerification.nx"
    override val requestValues: Map<String, Any> =
        mapOf("npToken" to NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty())
}
