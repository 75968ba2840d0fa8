package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.urlcall.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestBase

/**
 * Asks the SDK API for the pages (URLs) of the given calls, such as the PLCC card's, for the
 * signed-in user.
 */
class NXPGetUrlCallSettingsRequest(calls: List<String>) : NXPSdkApiRequestBase() {
    override var authRequestCredential: NXPAuthRequestCredential = NXToySessionManager.getInstance().authRequestCredential
    override val pathVariable: List<Pair<String, Any>>? = null
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/url-call-settings"
    override val headers: Map<String, Any> = super.headers.updateAuthToken()
    override val requestValues: Map<String, Any> = mapOf("calls" to calls)
}
