package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.session.NXToySessionManager
import kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenResult

/**
 * Asks for a backup code (migration token) of the signed-in guest, with which the guest's data is
 * restored on another device.
 */
class NXToyCreateMGTokenRequest : NXToyRequest(NXToyCreateMGTokenResult::class.java) {
    override val path: String = "/sdk/createMGToken.nx"
    override val requestValues: Map<String, Any> = mapOf("npToken" to NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty())
}
