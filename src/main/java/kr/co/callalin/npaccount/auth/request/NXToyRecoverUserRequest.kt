package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager

/**
 * Withdraws the deletion of the signed-in account, while it is still being deleted.
 */
class NXToyRecoverUserRequest : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/recoverUser.nx"
    override val requestValues: Map<String, Any> = mapOf("npToken" to NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty())
}
