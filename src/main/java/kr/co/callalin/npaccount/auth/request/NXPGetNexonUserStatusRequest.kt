package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager

/**
 * Asks for the status of the signed-in user of login type [userType]; it fails once the account is
 * gone.
 */
class NXPGetNexonUserStatusRequest(userType: Int) : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/getNexonUserStatus.nx"
    override val requestValues: Map<String, Any> = mapOf("userType" to userType, "npToken" to NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty())
}
