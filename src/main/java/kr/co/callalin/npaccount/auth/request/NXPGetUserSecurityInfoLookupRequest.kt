package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import kr.co.callalin.npaccount.auth.result.NXPGetUserSecurityInfoLookupResponse

/**
 * Looks the security state of the account of [authRequestToken] up again, after its OTP page.
 */
class NXPGetUserSecurityInfoLookupRequest(authIdentifier: String, deviceIdentifier: String, authRequestToken: String, securityState: Int) :
    NXToyRequest(NXPGetUserSecurityInfoLookupResponse::class.java) {
    override val path: String = "/sdk/getUserSecurityInfoLookup.nx"
    override val requestValues: Map<String, Any> = mapOf(
        "authIdentifier" to authIdentifier, "deviceIdentifier" to deviceIdentifier,
        "securityId" to authRequestToken, "securityState" to securityState
    )
}
