/*
 * Builds a user info lookup whose only value is the session's npToken, taken when the object is
 * constructed; the answer is parsed as NXToyUserInfoResult.
 */
package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.session.NXToySessionManager
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult

/**
 * Asks for the signed-in user's account.
 */
class NXToyGetUserInfoRequest : NXToyRequest(NXToyUserInfoResult::class.java) {
    override val path: String = "/sdk/getUserInfo.nx"
    /**
     * A missing token is sent as an empty string, not left out.
     */
    override val requestValues: Map<String, Any> =
        mapOf("npToken" to NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty())
}
