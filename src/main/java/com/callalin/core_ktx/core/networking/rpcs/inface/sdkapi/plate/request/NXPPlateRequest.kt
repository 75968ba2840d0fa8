/*
 * Builds a GET for one group's base plate from the SDK API. The game's service id and the device
 * locale are its values, and the headers are passed through updateAuthToken.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.plate.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestBase

/**
 * The base plate (menu) of [group] for the game, in the user's locale.
 */
class NXPPlateRequest(group: Int) : NXPSdkApiRequestBase() {
    /**
     * Properties initialize top to bottom, so this credential, taken from the session when the
     * request is built, is already set when headers below is computed.
     */
    override var authRequestCredential: NXPAuthRequestCredential = NXToySessionManager.getInstance().authRequestCredential
    override val headers: Map<String, Any> = super.headers.updateAuthToken()
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
    override val pathVariable: List<Pair<String, Any>>? = null
    override val path: String = "/base-plate/$group"
    override val requestValues: Map<String, Any> = mapOf(
        "gid" to NXPApplicationConfigManager.getInstance().serviceId,
        "locale" to NXPDevice.getLocale().localeCode
    )
}
