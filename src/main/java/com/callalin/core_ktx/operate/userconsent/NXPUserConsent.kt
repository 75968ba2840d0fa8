/*
 * Wraps three user-consent calls to an SDK API: fetching popup info, reading a user's stored
 * consent, and submitting the user's choice. Each suspend function switches to the IO dispatcher,
 * builds a fresh request manager and request object, and hands the manager's Result back to the
 * caller unchanged. Only the popup fetch logs a failure, through the private helper, before
 * returning. No state is kept between calls.
 */
package com.callalin.core_ktx.operate.userconsent

import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Operate
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.request.NXPGetConsentPopupRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.request.NXPGetUserConsentRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.request.NXPSendUserConsentRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response.NXPGetConsentPopupResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response.NXPUserConsentResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object NXPUserConsent {
    /**
     * Writes the error as JSON at info level under the consent-popup operation. A null error logs
     * nothing.
     */
    private fun sendPlexErrorLog(error: NXPError?) {
        error?.let {
            val logMessage = it.toJsonString(true).orEmptyJsonString()
            ToyLog.i(Operate.USER_CONSENT_POPUP, logMessage)
        }
    }

    suspend fun getConsentPopupInfo(
        gid: String,
        placementCode: String,
        guid: String,
        country: String,
        locale: String
    ): Result<NXPGetConsentPopupResponse> =
        withContext(Dispatchers.IO) {
            // A new manager is made for each call, so no request state carries over between calls.
            val sdkApiManager = NXPSdkApiRequestManager()
            val request = NXPGetConsentPopupRequest(gid, placementCode, guid, country, locale)
            val response = sdkApiManager.execute(request, NXPGetConsentPopupResponse::class.java)
            // Logging is only a side effect. The failed Result is still returned as-is, so callers
            // see the same failure.
            response.exceptionOrNull()?.let { exception ->
                sendPlexErrorLog(exception as NXPError)
            }

            response
        }

    suspend fun getUserConsent(
        gid: String,
        guid: String,
        placementCode: String
    ): Result<NXPUserConsentResponse> =
        withContext(Dispatchers.IO) {
            val sdkApiManager = NXPSdkApiRequestManager()
            val request = NXPGetUserConsentRequest(gid, guid, placementCode)

            // Unlike the popup fetch, a failure here is returned without being logged.
            sdkApiManager.execute(request, NXPUserConsentResponse::class.java)
        }

    suspend fun sendUserConsent(
        gid: String,
        guid: String,
        placementCode: String,
        isAgreed: Boolean
    ): Result<NXPUserConsentResponse> =
        withContext(Dispatchers.IO) {
            val sdkApiManager = NXPSdkApiRequestManager()
            // The response is parsed into the same type that getUserConsent returns.
            val request = NXPSendUserConsentRequest(gid, guid, placementCode, isAgreed)

            sdkApiManager.execute(request, NXPUserConsentResponse::class.java)
        }
}
