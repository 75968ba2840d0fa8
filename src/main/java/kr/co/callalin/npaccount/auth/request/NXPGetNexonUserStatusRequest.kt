package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager

/**
 * Asks for the status of the signed-in account of login type [userType]; an account that is gone
 * gets an error.
 */
class NXPGetNexonUserStatusRequest(userType: Int) : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/getNexonUserStatus.nx"
    override val requestValues: Map<String, Any> = mapOf("npToken" to NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty(), "userType" to userType)
}
