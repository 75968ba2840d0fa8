/*
 * Fetches event keys with one Bolt request run on the IO dispatcher, and wraps the outcome in a
 * Result. The request carries the session's current auth credential and the NXPAuth configuration.
 */
package com.callalin.core_ktx.analytics.eventkeys

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuth
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.request.NXPGetEventKeysRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.response.NXPGetEventKeysResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NXPEventKeys {
    suspend fun getEventKeys(): Result<NXPGetEventKeysResponse> =
        withContext(Dispatchers.IO) {
            // A new manager is built and the credential read on each call, so each fetch uses the
            // session state of that moment.
            NXPBoltRequestManager().execute(
                request = NXPGetEventKeysRequest(
                    authRequestCredential = NXToySessionManager.getInstance().authRequestCredential,
                    configuration = NXPAuth.requestConfiguration
                ),
                responseType = NXPGetEventKeysResponse::class.java
            )
        }
}
