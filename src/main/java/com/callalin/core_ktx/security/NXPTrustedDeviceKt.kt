/*
 * Asks the server whether the current device is trusted, using the session's auth credential. It
 * adapts the request manager's two-method callback into a single two-argument lambda, so callers
 * check which argument is non-null instead of implementing the callback interface.
 */
package com.callalin.core_ktx.security

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.security.request.NXPValidateTrustedDeviceRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.security.response.NXPValidateTrustedDeviceResponse

object NXPTrustedDeviceKt {
    // The callback receives either the response or the error, the other argument being null.
    fun validateTrustedDevice(callback: (NXPValidateTrustedDeviceResponse?, NXPError?) -> Unit) {
        // The credential is read on every call rather than stored, so the next request after a
        // session change uses the new credential.
        val authRequestCredential = NXToySessionManager.getInstance().authRequestCredential
        val request = NXPValidateTrustedDeviceRequest(authRequestCredential)
        // A new request manager is created for each call; the anonymous callback holds no state
        // and only forwards the outcome.
        NXPSdkApiRequestManager().enqueue(request, NXPValidateTrustedDeviceResponse::class.java, object : NXPNetworkCallback<NXPValidateTrustedDeviceResponse> {
            override fun onSuccess(response: NXPValidateTrustedDeviceResponse) {
                callback.invoke(response, null)
            }

            override fun onFailure(nxpError: NXPError) {
                callback.invoke(null, nxpError)
            }
        })
    }
}
