package com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestBase

/**
 * A consent request of the SDK API, sent with the signed-in user's auth token.
 */
abstract class NXPUserConsentRequestBase : NXPSdkApiRequestBase() {
    override var authRequestCredential: NXPAuthRequestCredential = NXToySessionManager.getInstance().authRequestCredential

    override val headers: Map<String, Any> = super.headers.updateAuthToken()
}
