package com.callalin.core_ktx.core.networking.rpcs.inface.security.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestBase

/**
 * Asks the SDK API server for the keys the SDK uses with the platform's other servers (the board
 * server's, the cart's), for the signed-in user.
 */
class NXPGetSdkKeysReuqest(
    override var authRequestCredential: NXPAuthRequestCredential
) : NXPSdkApiRequestBase() {
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<String, Any>>? = null
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
    override val path: String = "/sdk/keys"

    /**
     * Kept below authRequestCredential, since initializers run in declaration order.
     */
    override val headers: Map<String, Any> = super.headers.updateAuthToken().toMutableMap()
}
