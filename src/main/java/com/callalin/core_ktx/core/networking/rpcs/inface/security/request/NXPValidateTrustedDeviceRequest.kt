/*
 * Builds a POST to the SDK API's trusted-device path. It sends the uuid from
 * NXPCommonPreferenceController as mid, with headers passed through updateAuthToken.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.security.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestBase
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController

/**
 * Asks the SDK API for this device's (its UUID's) trusted-device status for the signed-in user.
 */
class NXPValidateTrustedDeviceRequest(
    override var authRequestCredential: NXPAuthRequestCredential
) : NXPSdkApiRequestBase() {
    override val pathVariable: List<Pair<String, Any>>? = null
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/security/trusted-device"
    override val headers: Map<String, Any> = super.headers.updateAuthToken()
    /**
     * The uuid is read once, when the request is built, so this request does not see a later
     * change to it.
     */
    override val requestValues: Map<String, Any> = mapOf("mid" to NXPCommonPreferenceController.getInstance().uuid)
}
