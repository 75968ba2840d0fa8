package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.session.NXToySessionManager
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult

/**
 * Reads ("get"), subscribes ("put") or unsubscribes ("delete") [phoneNumber] under the signed-in
 * user's phone number policy, as [method] says.
 */
class NXToyPhoneNumberPolicyRequest(method: String, phoneNumber: String) : NXToyRequest(NXToyPhoneNumberPolicyResult::class.java) {
    override val path: String = "/sdk/${method}PhoneNumberPolicy.nx"
    override val requestValues: Map<String, Any> = mapOf(
        "npToken" to NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty(),
        "phoneNumber" to phoneNumber
    )
}
