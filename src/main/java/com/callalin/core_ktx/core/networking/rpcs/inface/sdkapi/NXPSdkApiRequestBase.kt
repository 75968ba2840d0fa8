/*
 * Serves as the base for SDK API requests, supplying the InfaceSdkApi server URL, fixed client
 * headers and the token-expiry hooks. refreshToken sends an NXPCreateAuthTokenRequest built from
 * the inherited authRequestCredential and reports the new token or the error through callbacks.
 * updateWith replaces that credential with one carrying a given npToken, and updateAuthToken
 * copies its npToken into a header map as auth-token. validateAuth turns server error codes into
 * AuthState values for the expiry handler to act on.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.requestpostman.interfaces.NXPToyTokenExpiryHandler
import com.callalin.core.requestpostman.interfaces.NXPToyTokenExpiryHandler.AuthState
import com.callalin.core.requestpostman.interfaces.NXPToyTokenExpiryHandler.TokenRefreshFailureCallback
import com.callalin.core.requestpostman.interfaces.NXPToyTokenExpiryHandler.TokenRefreshSuccessCallback
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestBase
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.auth.request.NXPCreateAuthTokenRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.auth.response.NXPCreateAuthTokenResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *  NXPSdkApiRequestBase
 *  Request Class Base of SDK Api
 *
 *  ex)
 *   class NXPFetchSomethingRequest(params: Something) : NXPSdkApiRequestBase() {
 *      override val requestValues: Map<String, Any> = mapOf();
 *      ...
 *   }
 */
abstract class NXPSdkApiRequestBase : NXPInfaceRequestBase(), NXPToyTokenExpiryHandler {
    override val baseUrl: String = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.InfaceSdkApi)

    /**
     * Built once when the request is constructed, so the os value is read from preferences at that
     * moment and later changes are not picked up.
     */
    override val headers: Map<String, Any> = NXToyCommonPreferenceController.getInstance().let { preference ->
        mutableMapOf(
            "client-type" to "toy-sdk",
            "os" to preference.os,
            "sdk-ver" to "1.6.28"
        )
    }

    override val additionalHeaders: Map<String, Any>? = emptyMap()

    /**
     * Request refresh token request to server
     */
    private suspend fun createRefreshToken(): Result<NXPCreateAuthTokenResponse> {
        // The network call runs on the IO dispatcher, while the caller's coroutine resumes on its
        // own dispatcher afterwards.
        return withContext(Dispatchers.IO) {
            // The refresh request is built from the current authRequestCredential, so an earlier
            // updateWith changes what is sent.
            NXPSdkApiRequestManager().execute(NXPCreateAuthTokenRequest(authRequestCredential), NXPCreateAuthTokenResponse::class.java)
        }
    }

    override fun refreshToken(
        successCallback: TokenRefreshSuccessCallback,
        failureCallback: TokenRefreshFailureCallback
    ) {
        // Each call launches in a new MainScope, so both callbacks run on the main dispatcher; a
        // null authToken in a successful response is passed on as an empty string.
        MainScope().launch {
            createRefreshToken()
                .onSuccess { response ->
                    successCallback.onSuccess(response.result.authToken ?: "")
                }
                .onFailure {
                    // The failure is handled as an NXPError so that its code, text and detail can
                    // be logged and forwarded.
                    it as NXPError
                    ToyLog.e(DefaultCategory.COMMON, "Refresh token failed. errorCode: ${it.errorCode}, errorText: ${it.errorText}, errorDetail: ${it.errorDetail}")
                    // Null text or detail reach the callback as empty strings, while the error
                    // code is passed unchanged.
                    failureCallback.onFailed(it.errorCode, it.errorText.orEmpty(), it.errorDetail.orEmpty())
                }
        }
    }

    /**
     * Update authToken in headers with authRequestCredential
     */
    internal fun Map<String, Any>.updateAuthToken(): Map<String, Any> {
        // Returns a modified copy and leaves the receiver untouched; for example, {os=x} becomes
        // {os=x, auth-token=T}, and any existing auth-token is overwritten.
        return this.toMutableMap().apply {
            // A null npToken is sent as an empty auth-token rather than leaving the header out.
            put("auth-token", authRequestCredential.npToken ?: "")
        }
    }

    override fun updateWith(npToken: String) {
        // The credential is replaced, not mutated, so headers built later by updateAuthToken carry
        // the new npToken.
        authRequestCredential = authRequestCredential.copyWith(npToken)
    }

    override fun validateAuth(errorCode: Int): AuthState {
        return when (errorCode) {
            NXPSdkApiErrorCode.UnauthorizedAuthToken.code -> {
                AuthState.UnauthorizedAuthToken
            }
            NXPSdkApiErrorCode.ExpiredAuthToken.code -> {
                AuthState.ExpiredAuthToken
            }
            else -> {
                AuthState.Normal
            }
        }
    }
}
