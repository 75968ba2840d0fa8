/*
 * Takes the npToken from the credential passed in rather than from the session, so callers can
 * name an account other than the live session, and sends it with ppToken and the platform pair.
 */
package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Makes the platform account ([platformType], [platformUserID]) the primary one of the signed-in
 * account.
 */
class NXPUpdatePrimaryPlatformRequest(
    credential: NXPAuthRequestCredential,
    ppToken: String,
    platformType: String,
    platformUserID: String
) : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/updatePrimaryPlatform.nx"
    /**
     * Only npToken is null-guarded; the other three strings are non-null parameters and go as
     * given.
     */
    override val requestValues: Map<String, Any> = mapOf(
        "npToken" to credential.npToken.orEmpty(),
        "ppToken" to ppToken,
        "platformType" to platformType,
        "platformUserID" to platformUserID
    )
}
