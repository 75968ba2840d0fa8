package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Asks whether [mgToken] is a guest backup code that can still be restored.
 */
class NXToyValidateMGTokenRequest(mgToken: String) : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/validateMGToken.nx"
    override val requestValues: Map<String, Any> = mapOf("mgToken" to mgToken)
}
