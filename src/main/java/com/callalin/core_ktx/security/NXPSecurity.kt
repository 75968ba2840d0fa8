/*
 * Fetches the SDK keys for the current session by building a key request from the session
 * manager's auth credential and running it as a suspending call through the SDK API request
 * manager.
 */
package com.callalin.core_ktx.security

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Security
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.security.request.NXPGetSdkKeysReuqest
import com.callalin.core_ktx.core.networking.rpcs.inface.security.response.NXPGetSdkKeysResponse
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

@ExcludeFromDocs
object NXPSecurity {
    const val BOARA_API_KEY = "boara"
    const val INCART_API_KEY = "incart"

    suspend fun getSdkKeys(): Result<NXPGetSdkKeysResponse> {
        val authRequestCredential = NXToySessionManager.getInstance().authRequestCredential
        val request = NXPGetSdkKeysReuqest(authRequestCredential)
        val result = NXPSdkApiRequestManager().execute(request, NXPGetSdkKeysResponse::class.java)
        // A failure is only logged here; the caller still gets the same failed Result and decides
        // how to handle it.
        if (result.isFailure) {
            ToyLog.e(Security.GS_API_KEYS, "GetSdkKeys failed: ${result.exceptionOrNull()}")
        }
        return result
    }
}
