package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.auth.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestBase

/**
 * Issues a new auth token for the account of [authRequestCredential], whose token has expired.
 */
class NXPCreateAuthTokenRequest(
    override var authRequestCredential: NXPAuthRequestCredential
) : NXPSdkApiRequestBase() {
    override val pathVariable: List<Pair<String, Any>>? = null
    override val path: String = "/auth/token"
    override val requestValues: Map<String, Any> = mapOf(
        "npsn" to authRequestCredential.guid.orEmpty(),
        "expired_token" to authRequestCredential.npToken.orEmpty()
    )
}
