package com.callalin.core_ktx.core.networking.rpcs.inface.security.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestBase

/**
 * Asks the SDK API for the keys of the SDK's other services (incart, boara) for the signed-in user.
 */
class NXPGetSdkKeysReuqest(
    override var authRequestCredential: NXPAuthRequestCredential
) : NXPSdkApiRequestBase() {
    override val pathVariable: List<Pair<String, Any>>? = null
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
    override val path: String = "/security/sdk-keys"
    override val headers: Map<String, Any> = super.headers.updateAuthToken()
    override val requestValues: Map<String, Any>? = null
}
