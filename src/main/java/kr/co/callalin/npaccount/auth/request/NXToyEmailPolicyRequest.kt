package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.session.NXToySessionManager
import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult

/**
 * Reads ("get"), subscribes ("put") or unsubscribes ("delete") [emailAddress] under the signed-in
 * user's email policy, as [method] says.
 */
class NXToyEmailPolicyRequest(method: String, emailAddress: String) : NXToyRequest(NXToyEmailPolicyResult::class.java) {
    override val path: String = "/sdk/${method}EmailPolicy.nx"
    override val requestValues: Map<String, Any> = mapOf(
        "npToken" to NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty(),
        "emailAddress" to emailAddress
    )
}
