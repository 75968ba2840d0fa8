/*
 * Names the server path and sends only the session's npToken, so the account named is the one the
 * session holds when the object is built.
 */
package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager

/**
 * Deletes the signed-in account.
 */
class NXPDeleteAccountRequest : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/deleteAccount.nx"
    /**
     * A null token becomes an empty string, because the map's values must be non-null Any.
     */
    override val requestValues: Map<String, Any> = mapOf("npToken" to NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty())
}
