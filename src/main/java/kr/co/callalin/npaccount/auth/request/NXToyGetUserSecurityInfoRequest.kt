package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult

/**
 * Asks for the security info (second-factor settings) of the account [body] names.
 */
class NXToyGetUserSecurityInfoRequest(body: Any) : NXToyRequest(NXToyGetUserSecurityInfoResult::class.java) {
    override val path: String = "/sdk/getUserSecurityInfo.nx"
    override val requestValues: Map<String, Any> = valuesOf(body)
}
