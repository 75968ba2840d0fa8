/*
 * Builds a GET to /promotion/kind on the SDK API. kind is put in the path as given, and the
 * caller's map is sent unchanged as the values.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.promotion

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestBase

/**
 * The game's current promotions or banners ([kind] "promotions" or "banners") that [values]
 * select, for the signed-in user.
 */
class NXPPromotionListRequest(kind: String, override val requestValues: Map<String, Any>) : NXPSdkApiRequestBase() {
    /**
     * Taken from the session when the request is built. It is declared before headers, so it is
     * already assigned when headers is computed.
     */
    override var authRequestCredential: NXPAuthRequestCredential = NXToySessionManager.getInstance().authRequestCredential
    override val headers: Map<String, Any> = super.headers.updateAuthToken()
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
    override val pathVariable: List<Pair<String, Any>>? = null
    override val path: String = "/promotion/$kind"
}
