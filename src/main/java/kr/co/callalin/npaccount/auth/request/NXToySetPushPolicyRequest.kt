/*
 * Writes push policies with the same token and serviceId pair that NXToyGetPushPolicyRequest reads
 * with, plus the policies turned into request values; both share one result class.
 */
package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import kr.co.callalin.npaccount.auth.result.NXToyPushPolicyResult
import kr.co.callalin.npaccount.push.NPPushPolicies

/**
 * Sets the signed-in user's push policies to [policies].
 */
class NXToySetPushPolicyRequest(policies: NPPushPolicies) : NXToyRequest(NXToyPushPolicyResult::class.java) {
    override val path: String = "/sdk/setPushPolicy.nx"
    /**
     * valuesOf yields a map, as in NXToyGetUserSecurityInfoRequest, so the policies go nested as a
     * value map rather than as the object itself.
     */
    override val requestValues: Map<String, Any> = mapOf(
        "npToken" to NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty(),
        "serviceId" to NXPApplicationConfigManager.getInstance().serviceId,
        "policies" to NXToyRequest.valuesOf(policies)
    )
}
