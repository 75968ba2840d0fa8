package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.session.NXToySessionManager
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult

/**
 * Lists the signed-in user's policies for the device's network ([mcc], [mnc]; 0 when unknown).
 */
class NXToyGetPolicyListRequest(mcc: Int, mnc: Int) : NXToyRequest(NXToyGetPolicyListResult::class.java) {
    override val path: String = "/sdk/getPolicyList.nx"
    override val requestValues: Map<String, Any> = mapOf(
        "npToken" to NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty(),
        "mcc" to mcc,
        "mnc" to mnc
    )
}
