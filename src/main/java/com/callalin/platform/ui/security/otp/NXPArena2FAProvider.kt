/*
 * Runs a second-factor check after sign-in: it asks the server for the user's security state and,
 * for OTP or SMS users, opens a web page whose result comes back through a custom scheme. Both
 * public entry points store the caller's listener in a single in-flight slot, reject a second call
 * while it is set, and then enter the private authenticateWithOtp. That method fetches security
 * info either for the given provider info or for a cached session. handleGetUserSecurityInfoResult
 * then chooses the web flow or an immediate success from the state. The web result is validated on
 * a coroutine and ends in a dispatch method, which clears the slot so only the first outcome
 * reaches the caller.
 */
package com.callalin.platform.ui.security.otp

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuth
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.extensions.base64DecodeStr
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.utils.NXPStringUtil
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.model.NXPArenaProviderAuthenticationInfo
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.auth.util.NXPIdentifierUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebInfo
import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.npaccount.auth.request.NXPValidateSecurityInfoWithNexonOtpRequest
import kr.co.callalin.npaccount.auth.result.NXPValidateNexonOtpSecurityInfoResult
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult

/**
 * Arena OTP 2FA Provider
 * Arena 2FA(OTP, SMS) 웹 인증 처리를 담당
 */
class NXPArena2FAProvider : OtpProvider {

    /**
     * Picks which web page is shown; handleGetUserSecurityInfoResult chooses it from securityState
     * and createArena2FAWebUri maps it to a path segment.
     */
    private enum class Arena2FAType{
        ARENA_OTP,
        ARENA_SMS,
    }

    companion object {
        /**
         * The web page navigates to this scheme when it finishes, and showArenaSecurityWeb
         * registers it so the query string that follows carries either the result token or the
         * error fields.
         */
        private const val RESPONSE_SCHEME = "gamescale://signin/arena/2fa/verify"
    }

    /**
     * Non-null while a run is in progress, so it doubles as the busy flag that both entry points
     * check; each dispatch method clears it before calling back.
     */
    private var authenticationWithOtpListener: NXPProviderAuthenticationListener? = null
    private val arena2FABaseUrl: String
    /**
     * Session handed over by authenticateWithOtpForCachedSession; in the null-info path it takes
     * precedence over the session manager's OTP session, and it is reset after being read or when
     * the activity is null.
     */
    private var cachedSessionForSwitch: NXToySession? = null

    init {
        // Computed once per instance from the server config; every web page URI is built on top of
        // this base.
        arena2FABaseUrl =
            NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.ArenaFront) + "/account/gamescale"
    }
    /**
     * Checks run in this order: reject if busy, pass through when the feature is off, pass through
     * for non-main login types, otherwise run the server check. With the feature off, non-null
     * info succeeds unchanged and null info fails with OTPInternalError.
     */
    override fun authenticateWithOtp(activity: Activity?, providerAuthenticationInfo: NXPProviderAuthenticationInfo?, listener: NXPProviderAuthenticationListener) {

        // The listener must be stored before any dispatch happens, because the dispatch methods
        // report only through the stored listener.
        if(this.authenticationWithOtpListener != null) {
            listener?.onFailure(
                NXPAuthError(
                    AuthErrorCode.AlreadyRunningInAnotherProcess.value,
                    "",
                    ""
                )
            )
            return
        } else {
            this.authenticationWithOtpListener = listener
        }

        if (!NXPService.useArena2FA()) {
            if (providerAuthenticationInfo != null) {
                dispatchSuccessResult(providerAuthenticationInfo)
            } else {
                dispatchFailedResult(
                    AuthErrorCode.OTPInternalError.value,
                    "OTP authentication failed."
                )
            }
            return
        }

        // Null info skips this check and goes straight to the server check, which then works from
        // the cached session.
        if ((providerAuthenticationInfo != null) && !NXToyLoginType.isMainProviderType(providerAuthenticationInfo.loginType)) {
            // Arena 2FA에서 처리하지 않는 유저는 그냥 바로 성공 처리
            dispatchSuccessResult(providerAuthenticationInfo)
            return
        }

        authenticateWithOtp(activity, providerAuthenticationInfo)
    }

    private fun authenticateWithOtp(activity: Activity?, providerAuthenticationInfo: NXPProviderAuthenticationInfo?) {

        // The activity is needed for the device identifier and the web page; clearing the cached
        // session here keeps a later call from reusing a stale one.
        if(activity == null) {
            cachedSessionForSwitch = null
            dispatchFailedResult(AuthErrorCode.OTPInternalError.value, "OTP authentication failed.")
            return
        }

        // providerAuthenticationInfo가 있는 경우는 로그인한 경우
        if (providerAuthenticationInfo != null) {

            // The same identifier is sent to the server here and later goes into the web URI and
            // the result info.
            val otpDeviceIdentifier = NXPIdentifierUtil.getOtpDeviceIdentifier(activity)

            NXPAuth.getArenaUserSecurityInfo(providerAuthenticationInfo, otpDeviceIdentifier) { result: NXToyResult ->
                val errorCode = result.errorCode
                if(errorCode == AuthErrorCode.Success.value) {
                    handleGetUserSecurityInfoResult(activity, result, providerAuthenticationInfo)
                } else if ((errorCode == AuthErrorCode.ArenaAuthNeedEmailVerification.value)
                            || (errorCode == AuthErrorCode.ArenaAuthPasswordResetRequired.value)
                            || (errorCode == AuthErrorCode.ArenaAuthReactivationRequired.value)) {
                        // For these three account-state errors the provider info is kept in the
                        // error's data set so the caller can continue with it; every other error
                        // carries only its code and text.
                        dispatchFailedResult(providerAuthenticationInfo, result as NXToyGetUserSecurityInfoResult)
                } else {
                    dispatchFailedResult(errorCode, result.errorText)
                }
            }
        } else {
            // 자동로그인 시 providerAuthenticationInfo가 null일 수 있음

            val cachedSession = cachedSessionForSwitch ?: NXToySessionManager.getInstance().otpUserSession

            val otpDeviceIdentifier = NXPIdentifierUtil.getOtpDeviceIdentifier(activity)

            // Looks the user up by the cached session's platformUserIdForAutoSignIn; on success
            // the provider info built for it carries only the session type, with the other two
            // fields null.
            NXPAuth.getArenaUserSecurityInfo(cachedSession.platformUserIdForAutoSignIn, otpDeviceIdentifier) { result: NXToyResult ->
                val errorCode = result.errorCode
                if (errorCode == AuthErrorCode.Success.value) {
                    handleGetUserSecurityInfoResult(activity, result, NXPProviderAuthenticationInfo(cachedSession.type, null, null))
                } else {
                    dispatchFailedResult(errorCode, result.errorText)
                }
            }
            // Cleared right after the request is issued rather than in its callback, which already
            // captured the session in a local value.
            cachedSessionForSwitch = null
        }
    }


    /*
    * 2FA URI 생성
    */
    private fun createArena2FAWebUri(type: Arena2FAType, platformUserId: String, deviceId: String, mfaVerifyToken: String): Uri {

        // Example: the OTP type gives the base path plus a "verify-code" segment, followed by
        // query parameters gid, globalUserNo, deviceId, mfaVerifyToken and locale in that order;
        // appendQueryParameter encodes each value.
        val builder = Uri.parse(arena2FABaseUrl).buildUpon()

        when(type) {
            Arena2FAType.ARENA_OTP -> {
                builder.appendPath("verify-code")
            }
            Arena2FAType.ARENA_SMS  -> {
                builder.appendPath("verify-sms")
            }
        }

        builder.appendQueryParameter("gid", NXPApplicationConfigManager.getInstance().serviceId)
        builder.appendQueryParameter("globalUserNo", platformUserId)
        builder.appendQueryParameter("deviceId", deviceId)
        builder.appendQueryParameter("mfaVerifyToken", mfaVerifyToken)


        // For Arena UI Locale
        builder.appendQueryParameter("locale", NXPDevice.getLocale().localeCode)

        val uri = builder.build()
        return uri
    }


    /**
     * Example: decoded text "A|B|" splits into ["A","B",""], and dropping the trailing empty entry
     * leaves ["A","B"]; empty entries in the middle stay. Callers read index 0 as the user id and
     * index 1 as the token.
     */
    private fun decodeSecurityData(securityId: String) : Array<String> {
        val str = securityId.base64DecodeStr()
        val pattern = Regex("[|]")
        // 끝의 빈 항목은 제외
        val split = pattern.split(str, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        return split
    }

    /**
     * All three dispatch methods share one pattern: read the listener, clear the slot, then call
     * back. A listener that starts a new run from inside its callback therefore does not get
     * AlreadyRunningInAnotherProcess.
     */
    private fun dispatchSuccessResult(providerAuthenticationInfo: NXPProviderAuthenticationInfo) {
        val listener = authenticationWithOtpListener
        if (listener != null) {
            this.authenticationWithOtpListener = null
            listener.onSuccess(providerAuthenticationInfo)
        }
        else {
            ToyLog.dd("NXPArena2FAProvider listener is null. Cannot dispatch success result.")
        }
    }

    private fun dispatchFailedResult(errorCode: Int, errorText: String) {
        val listener = authenticationWithOtpListener
        if (listener != null) {
            this.authenticationWithOtpListener = null
            listener.onFailure(NXPAuthError(errorCode, errorText, ""))
        }
        else {
            ToyLog.dd("NXPArena2FAProvider listener is null. Cannot dispatch failed result.")
        }
    }

    private fun dispatchFailedResult(providerAuthenticationInfo: NXPProviderAuthenticationInfo, getUserSecurityInfoResult : NXToyGetUserSecurityInfoResult) {
        val listener = authenticationWithOtpListener
        if (listener != null) {
            this.authenticationWithOtpListener = null
            // The server's error text fills both message fields of the error.
            val error = NXPAuthError(getUserSecurityInfoResult.errorCode, getUserSecurityInfoResult.errorText, getUserSecurityInfoResult.errorText)
            error.dataSet.put("NXPProviderAuthenticationInfo", providerAuthenticationInfo)

            listener.onFailure(error)
        }
        else {
            ToyLog.dd("NXPArena2FAProvider listener is null. Cannot dispatch failed result.")
        }
    }

    private fun handleGetUserSecurityInfoResult(activity: Activity, result: NXToyResult, providerAuthenticationInfo: NXPProviderAuthenticationInfo) {
        val getUserSecurityInfoResult = result as NXToyGetUserSecurityInfoResult

        // Compared against the integer values of the SecurityState entries, so an unlisted state
        // falls through to the last branch.
        val securityState = getUserSecurityInfoResult.result.securityState

        if (securityState == NXToyGetUserSecurityInfoResult.SecurityState.ARENA_OTP_USER.value) {
            // 2FA 유저

            // 입력해야 하는 데이터 종류 체크
            val data = decodeSecurityData(getUserSecurityInfoResult.result.securityId)
            // The OTP and SMS branches differ only in the page type; both pass the decoded token
            // as the mfaVerifyToken query parameter.
            val platformUserId = data[0]
            val securityId = data[1]

            showArenaSecurityWeb(activity, Arena2FAType.ARENA_OTP, platformUserId, securityId, NPAuthListener { errorCode, errorMessage, data ->
                val bundleData : Bundle = data ?: Bundle.EMPTY
                handleSecurityWebResult(errorCode, errorMessage, activity, bundleData, platformUserId, providerAuthenticationInfo)
            })


        } else if (securityState == NXToyGetUserSecurityInfoResult.SecurityState.ARENA_SMS_USER.value) {
            // SMS 유저

            // 입력해야 하는 데이터 종류 체크
            val data = decodeSecurityData(getUserSecurityInfoResult.result.securityId)
            val platformUserId = data[0]
            val securityId = data[1]

            showArenaSecurityWeb(activity, Arena2FAType.ARENA_SMS, platformUserId, securityId, NPAuthListener { errorCode, errorMessage, data ->
                val bundleData : Bundle = data ?: Bundle.EMPTY
                handleSecurityWebResult(errorCode, errorMessage, activity, bundleData, platformUserId, providerAuthenticationInfo)
            })


        } else if ((securityState == NXToyGetUserSecurityInfoResult.SecurityState.ARENA_TRUSTED_DEVICE_USER.value) || (securityState == NXToyGetUserSecurityInfoResult.SecurityState.ARENA_EMAIL_USER.value) ) {
            // 트러스티드 디바이스 유저, 이메일 유저

            val data = decodeSecurityData(getUserSecurityInfoResult.result.securityId)
            // Trusted-device and email users succeed without the web page; their result carries
            // the decoded id and token, the device identifier and the state.
            val platformUserId = data[0]
            val securityId = data[1]
            val otpDeviceIdentifier = NXPIdentifierUtil.getOtpDeviceIdentifier(activity)


            dispatchSuccessResult(
                NXPArenaProviderAuthenticationInfo(
                    providerAuthenticationInfo,
                    platformUserId,
                    securityId,
                    otpDeviceIdentifier,
                    securityState
                )
            )
        } else {
            // 그 외 상태: securityId를 디코딩하지 않고 그대로 전달
            dispatchSuccessResult(
                NXPArenaProviderAuthenticationInfo(
                    providerAuthenticationInfo,
                    "",
                    getUserSecurityInfoResult.result.securityId,
                    NXPIdentifierUtil.getOtpDeviceIdentifier(activity),
                    securityState
                )
            )

        }
    }

    private fun handleSecurityWebResult(errorCode: Int, errorMessage: String, activity: Activity, data: Bundle, platformUserId: String, providerAuthenticationInfo: NXPProviderAuthenticationInfo) {
        if (errorCode == AuthErrorCode.Success.value) {
            // A success code alone is not enough; without the token in the bundle the run fails
            // and the page is closed.
            val mfaVerifyResultToken = data.getString("mfaVerifyResultToken")
            if (mfaVerifyResultToken == null) {
                dispatchFailedResult(
                    AuthErrorCode.OTPInternalError.value,
                    "OTP authentication failed."
                )
                NUIWeb.closeWeb(activity)
                return
            }

            // Runs on the main dispatcher because validateSecurityInfo suspends; both the dispatch
            // and the page close happen inside this coroutine.
            MainScope().launch {

                val otpDeviceIdentifier = NXPIdentifierUtil.getOtpDeviceIdentifier(activity)

                val result = validateSecurityInfo(mfaVerifyResultToken, otpDeviceIdentifier, platformUserId)
                if (result.isSuccess) {
                    // The first value is the new toySecurityToken and the second the new
                    // securityState, which replace the values from the earlier lookup.
                    val resultPair = result.getOrThrow()
                    dispatchSuccessResult(
                        NXPArenaProviderAuthenticationInfo(
                            providerAuthenticationInfo,
                            platformUserId,
                            resultPair.first,
                            NXPIdentifierUtil.getOtpDeviceIdentifier(activity),
                            resultPair.second
                        )
                    )
                    NUIWeb.closeWeb(activity)
                }
                result.exceptionOrNull()?.let {
                    // This cast relies on validateSecurityInfo wrapping only NUIError as its
                    // failure.
                    val error = it as NUIError
                    dispatchFailedResult(error.code, error.message)
                    NUIWeb.closeWeb(activity)
                }
            }
        } else {
            dispatchFailedResult(
                errorCode,
                errorMessage
            )
            NUIWeb.closeWeb(activity)
        }
    }

    private fun showArenaSecurityWeb(activity: Activity, type: Arena2FAType, platformUserId: String, tokenData: String, authListener: NPAuthListener) {
        val otpDeviceIdentifier = NXPIdentifierUtil.getOtpDeviceIdentifier(activity)
        val uri = createArena2FAWebUri(type, platformUserId, otpDeviceIdentifier, tokenData).toString()
        val info = NUIWebInfo(uri)
        info.setHasTitleBar(false)
        info.setBackButtonHidden(true)

        info.addSchemeAction(RESPONSE_SCHEME, object: NUIWebSchemeActionListener{
            override fun actionPerformed(scheme: String, schemeData: String) {
                ToyLog.dd("Arena 2FA Security Web result: ${scheme}")

                // The scheme's query string is parsed into a map; if a token is present, the run
                // counts as success whatever the other fields hold.
                val schemeAttributes = NXPStringUtil.parseQueryString(schemeData)

                val mfaVerifyResultToken = schemeAttributes["mfaVerifyResultToken"]

                if(mfaVerifyResultToken != null) {

                    val data = Bundle().apply {
                        putString("mfaVerifyResultToken", mfaVerifyResultToken)
                    }
                    authListener.onResult(AuthErrorCode.Success.value, "", data)
                } else {
                    // Example: errorCode "abc", or no errorCode at all, gives
                    // OTPSchemeParsingFailed, and that code also logs the raw scheme data.
                    val errorCode = schemeAttributes["errorCode"]?.toIntOrNull() ?: AuthErrorCode.OTPSchemeParsingFailed.value
                    val errorMessage = schemeAttributes["errorMessage"] ?: "OTP authentication failed."

                    if(errorCode == AuthErrorCode.OTPSchemeParsingFailed.value) {
                        ToyLog.e(Authentication.AUTHENTICATION, "Failed to parse OTP scheme data: $schemeData")
                    }
                    authListener.onResult(errorCode, errorMessage, Bundle())
                }

            }
        })
        // Closing the page reports UserCancel with localized text; if a result was already
        // dispatched, the slot is null and the dispatch only logs.
        NUIWeb.showWeb(activity, info, true, { result: Any?, id: Any? ->
            ToyLog.dd("NUIWebDialog closeCallback: $result, $id")

            authListener.onResult(
                AuthErrorCode.UserCancel.value,
                NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_logincancel),
                Bundle()
            )


        })
    }

    /**
     * Wraps the callback-based request in a suspend call that returns Result. It succeeds only
     * when the code is Success and the result has the expected type; otherwise the failure carries
     * the code and text as an NUIError.
     */
    private suspend fun validateSecurityInfo(
        mfaVerifyResultToken: String,
        deviceIdentifier: String,
        globalUserNo: String,
    ): Result<Pair<String, Int>> = suspendCancellableCoroutine { continuation ->

        val request = NXPValidateSecurityInfoWithNexonOtpRequest(globalUserNo, deviceIdentifier, mfaVerifyResultToken)
        NXToyRequestPostman.getInstance().postRequest(request, object : NXToyRequestListener {
            override fun onComplete(result: NXToyResult) {
                if(result.errorCode == AuthErrorCode.Success.value && result is NXPValidateNexonOtpSecurityInfoResult) {
                    continuation.safeResume(Result.success(Pair(result.result.toySecurityToken, result.result.securityState)))
                } else {
                    continuation.safeResume(Result.failure(NUIError(result.errorCode, result.errorText)))
                }
            }
        })
    }

    /**
     * Uses the same busy check as the other entry, but fails with OTPInternalError when the
     * feature is off, since there is no provider info to pass through. It then stores the session
     * and runs the null-info path.
     */
    override fun authenticateWithOtpForCachedSession(
        activity: Activity?,
        cachedSession: NXToySession,
        listener: NXPProviderAuthenticationListener
    ) {
        if (authenticationWithOtpListener != null) {
            listener.onFailure(NXPAuthError(AuthErrorCode.AlreadyRunningInAnotherProcess.value, "", ""))
            return
        }

        this.authenticationWithOtpListener = listener

        if (!NXPService.useArena2FA()) {
            dispatchFailedResult(
                AuthErrorCode.OTPInternalError.value,
                "OTP authentication failed."
            )
            return
        }

        cachedSessionForSwitch = cachedSession

        authenticateWithOtp(activity, null)
    }
}
