/*
 * Sends account-server requests for security info, identity-verification web tokens, a user's
 * joined services and primary-platform changes, and also clears the session user and writes
 * auth-flow logs. Most methods build a request object, post it through the shared
 * NXToyRequestPostman singleton and pass its result to the callback unchanged. issueWebToken
 * instead splits the response into either a state and web token or an NXPError.
 * updatePrimaryPlatform is the one suspending path: it posts synchronously on the IO dispatcher
 * and returns a Result. requestConfiguration is built from the application config manager the
 * first time it is read.
 */
package com.callalin.core_ktx.auth

import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.NXPStandardError
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPRequestConfiguration
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.auth.model.NXPTurnstileVerificationInfo
import com.callalin.platform.stat.NXPNXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.callalin.npaccount.auth.NXToyAuthManager
import kr.co.callalin.npaccount.auth.request.NXPEncryptForIdentityVerificationRequest
import kr.co.callalin.npaccount.auth.request.NXPGetJoinServiceListByNpsnRequest
import kr.co.callalin.npaccount.auth.request.NXPUpdatePrimaryPlatformRequest
import kr.co.callalin.npaccount.auth.request.NXToyGetUserSecurityInfoRequest
import kr.co.callalin.npaccount.auth.request.model.NXPArenaUserSecurityInfoBody
import kr.co.callalin.npaccount.auth.request.model.NXPJppcUserSecurityInfoBody
import kr.co.callalin.npaccount.auth.request.model.NXPKrpcUserSecurityInfoBody
import kr.co.callalin.npaccount.auth.result.NXPEncryptForIdentityVerificationResponse

@ExcludeFromDocs
object NXPAuth {
    /**
     * Built once, on first read; serviceId and clientId are captured then, so later changes in the
     * config manager are not seen here.
     */
    internal val requestConfiguration: NXPRequestConfiguration by lazy {
        val configManager = NXPApplicationConfigManager.getInstance()
        NXPRequestConfiguration(
            configManager.serviceId,
            configManager.clientId,
        )
    }


    /**
     * Sends an Arena security-info body made from identifiers only; a null authIdentifier is
     * passed through as is. The body takes deviceIdentifier first, unlike the parameter order
     * here.
     */
    fun getArenaUserSecurityInfo(
        authIdentifier: String?,
        deviceIdentifier: String,
        callback: (NXToyResult) -> Unit,
    ) {


        NXToyRequestPostman.getInstance().postRequest(
            NXToyGetUserSecurityInfoRequest(
                NXPArenaUserSecurityInfoBody(deviceIdentifier, authIdentifier),
            ),
        ) { securityInfoResult -> callback(securityInfoResult) }

    }


    /**
     * Same request type as the Arena overloads, but with a Krpc body keyed by authIdentifier,
     * deviceIdentifier and userNo.
     */
    fun getUserSecurityInfo(
        authIdentifier: String,
        userNo: Long,
        deviceIdentifier: String,
        callback: (NXToyResult) -> Unit,
    ) {

        NXToyRequestPostman.getInstance().postRequest(
            NXToyGetUserSecurityInfoRequest(
                NXPKrpcUserSecurityInfoBody(authIdentifier, deviceIdentifier, userNo),
            ),
        ) { securityInfoResult -> callback(securityInfoResult) }
    }

    /**
     * Overload that fills the Arena body from a provider auth info's login type, id, password,
     * fbBizToken and email, plus the device identifier.
     */
    fun getArenaUserSecurityInfo(
        authInfo: NXPProviderAuthenticationInfo,
        deviceIdentifier: String,
        callback: (NXToyResult) -> Unit,
    ) {
        NXToyRequestPostman.getInstance().postRequest(
            NXToyGetUserSecurityInfoRequest(
                NXPArenaUserSecurityInfoBody(
                    authInfo.loginType,
                    authInfo.id,
                    authInfo.passwordChars,
                    authInfo.fbBizToken,
                    deviceIdentifier,
                    authInfo.email
                ),
            ),
        ) { securityInfoResult -> callback(securityInfoResult) }

    }

    /**
     * Krpc variant built from provider auth info, which also carries a Turnstile token when one is
     * present.
     */
    fun getUserSecurityInfo(
        authInfo: NXPProviderAuthenticationInfo,
        authIdentifier: String,
        deviceIdentifier: String,
        callback: (NXToyResult) -> Unit,
    ) {
        // Only NXPTurnstileVerificationInfo has a cfToken; every other auth info kind sends an
        // empty string in that slot.
        val cfToken = if (authInfo is NXPTurnstileVerificationInfo) {
            authInfo.cfToken
        } else {
            ""
        }
        NXToyRequestPostman.getInstance().postRequest(
            NXToyGetUserSecurityInfoRequest(
                NXPKrpcUserSecurityInfoBody(
                    authInfo.loginType,
                    authInfo.id,
                    authInfo.passwordChars,
                    authInfo.fbBizToken,
                    authIdentifier,
                    deviceIdentifier,
                    cfToken,
                    authInfo.email
                ),
            ),
        ) { securityInfoResult -> callback(securityInfoResult) }
    }

    /**
     * Jppc variant: takes the raw login fields and sends no device or auth identifier.
     */
    fun getUserSecurityInfo(
        loginType: Int,
        id: String?,
        passwordChars: String?,
        fbBizToken: String?,
        callback: (NXToyResult) -> Unit
    ) {
        NXToyRequestPostman.getInstance().postRequest(
            NXToyGetUserSecurityInfoRequest(
                NXPJppcUserSecurityInfoBody(
                    loginType,
                    id,
                    passwordChars,
                    fbBizToken
                )
            )
        ) { securityInfoResult -> callback(securityInfoResult) }
    }


    @JvmStatic
    fun clearAuthInfo() {
        // Hands the session manager a null user; this call is all the clearing done here.
        NXToySessionManager.getInstance().onUpdateUser(null)
    }


    interface EncryptForIdentityVerificationCallback {
        fun onComplete(state: String, webToken: String)
        fun onFailure(error: NXPError)
    }

    @JvmStatic
    fun issueWebToken(
        callback: EncryptForIdentityVerificationCallback
    ) {
        val request = NXPEncryptForIdentityVerificationRequest()
        NXToyRequestPostman.getInstance().postRequest(
            request
        ) { response ->
            if (response.errorCode == NXToyErrorCode.SUCCESS.value) {
                // On success the response is read as NXPEncryptForIdentityVerificationResponse to
                // pull out state and webToken.
                callback.onComplete(
                    (response as NXPEncryptForIdentityVerificationResponse).result.state,
                    response.result.webToken,
                )
            } else {
                // Any other code reaches the callback as an NXPError that carries the response's
                // code, text and detail.
                callback.onFailure(NXPError(response.errorCode, response.errorText, response.errorDetail))
            }
        }
    }

    @JvmStatic
    fun sendAuthFlowLog(type: NXPAuthFlowType, error: NXPStandardError?) {
        // A null error logs code 0 and an empty message; for example, sendAuthFlowLog(Terms, null)
        // writes toyauthflow "terms" with toyautherrorcode 0.
        val authLog = NXPJsonUtil.toPrettyPrintingJsonString(
            mapOf(
                "toyautherrorcode" to (error?.getStandardErrorCode() ?: 0),
                "toyautherrormessage" to (error?.getStandardErrorMessage() ?: ""),
                "toyauthflow" to type.value
            )
        ).orEmptyJsonString()
        authLog.let {
            // The same JSON text goes out as an NXLog under the "TOY_Auth" tag and also to the
            // debug log.
            NXPNXLog.sendNXLog("TOY_Auth", it)
            ToyLog.dd("[TOY_Auth] nxlog:$it")
        }
    }

    /**
     * Posts the npsn as a join-service-list request and forwards the result unchanged.
     */
    fun getServiceListByUser(npsn: Int, callback: (NXToyResult) -> Unit) {
        NXToyRequestPostman.getInstance().postRequest(
            NXPGetJoinServiceListByNpsnRequest(npsn),
        ) { result ->
            callback(result)
        }
    }

    /**
     * The credential default is read from the session manager at call time, not once. A success is
     * told to NXToyAuthManager's primary-platform change observers.
     */
    suspend fun updatePrimaryPlatform(
        ppToken: String,
        platformType: String,
        platformUserID: String,
        authRequestCredential: NXPAuthRequestCredential = NXToySessionManager.getInstance().authRequestCredential
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // postSyncRequest blocks until the server answers, which is why this runs inside
        // withContext(Dispatchers.IO).
        val result = NXToyRequestPostman.getInstance().postSyncRequest(
            NXPUpdatePrimaryPlatformRequest(
                authRequestCredential,
                ppToken,
                platformType,
                platformUserID
            )
        )

        // Because onSuccess is chained after withContext returns, the observer notice runs on the
        // caller's context rather than IO, and it is skipped on failure.
        if (result.errorCode == AuthErrorCode.Success.value) {
            Result.success(Unit)
        } else {
            Result.failure(NXPError(result.errorCode, result.errorText, result.errorDetail))
        }
    }.onSuccess { NXToyAuthManager.getInstance().onChangePrimaryPlatform(platformType) }
}
