package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.session.NXToySessionManager
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult

/**
 * Reads ("get") the signed-in user's funds settlement policy for the device's network, or records
 * ("put") a purchase of [productId] under it, as [method] says.
 */
class NXToyFundsSettlementPolicyRequest(method: String, mcc: Int, mnc: Int, productId: String) : NXToyRequest(NXToyFundsSettlementPolicyResult::class.java) {
    override val path: String = "/sdk/${method}FundsSettlementPolicy.nx"
    override val requestValues: Map<String, Any> = mapOf(
        "npToken" to NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty(),
        "mcc" to mcc,
        "mnc" to mnc,
        "productId" to productId
    )
}
