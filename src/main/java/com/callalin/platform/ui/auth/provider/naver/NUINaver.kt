/*
 * Adapts the Naver login SDK (NidOAuth) to the platform's plugin, sign-in and OAuth interfaces.
 * Construction starts SDK initialization. Each entry point that needs the SDK first checks
 * isInitialized; if it is false, it retries initialization, then calls itself again on success or
 * reports a not-connected result on failure. Login runs requestLogin, then getUserInfo, and posts
 * the outcome to the main thread through mainScope. signIn wraps login and turns the result Bundle
 * into NXPProviderAuthenticationInfo. Every token handed out carries the "Bearer " prefix.
 */
package com.callalin.platform.ui.auth.provider.naver

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.navercorp.nid.NidOAuth
import com.navercorp.nid.core.data.datastore.NidOAuthInitializingCallback
import com.navercorp.nid.core.data.errorcode.NidOAuthErrorCode
import com.navercorp.nid.oauth.domain.enum_.NidOAuthLoginState
import com.navercorp.nid.oauth.util.NidOAuthCallback
import com.navercorp.nid.profile.domain.vo.NidProfile
import com.navercorp.nid.profile.util.NidProfileCallback
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core_ktx.core.utils.NXPStringUtil as NXStringUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.platform.auth.NXPOAuth
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import kr.co.callalin.android.sns.NPAuthFriendsListener
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.android.sns.NPAuthPlugin

class NUINaver(applicationContext: Context) : NPAuthPlugin(applicationContext),
    NXPSignIn,
    NXPOAuth {

    companion object {
        /**
         * Prepended to every access token returned by getAccessToken, getUserInfo and
         * refreshAccessToken, so "abc" becomes "Bearer abc".
         */
        private const val BEARER_AUTHENTICATION_PREFIX =
            "Bearer "
        /**
         * Returned unchanged by getServiceName.
         */
        private const val SERVICE_NAME = "naver"
    }

    @Volatile
    private var isInitialized = false

    /**
     * Used to post listener and callback results onto the main thread. SupervisorJob keeps one
     * failed child from cancelling later launches.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    init {
        // Start NidOAuth initialization at construction; the result is not reported anywhere.
        initialize(applicationContext, onFailure = {}, onReady = {})
    }

    /**
     * Initializes the Naver SDK. [onReady] runs after [NidOAuth.initialize] completes successfully;
     * [onFailure] runs when it fails, or immediately with an error log when [context] is null.
     */
    private fun initialize(context: Context?, onFailure: () -> Unit, onReady: () -> Unit) {
        // A null context cannot be passed to NidOAuth.initialize, so the caller's failure path
        // runs at once and no SDK call is made.
        context ?: run {
            ToyLog.e(
                Authentication.AUTHENTICATION,
                "awaitInitialize: cannot retry NidOAuth.initialize because context is null."
            )
            onFailure()
            return
        }
        // The SDK is given the application context even when login passes an Activity.
        val applicationContext = context.applicationContext
        initializeNaverSDK(applicationContext) { success ->
            if (success) {
                onReady()
            } else {
                onFailure()
            }
        }
    }

    /**
     * Reports only a success flag to onComplete; the exception from a failed initialization is
     * logged here and not passed on.
     */
    private fun initializeNaverSDK(context: Context, onComplete: (Boolean) -> Unit) {
        val config = NXPApplicationConfigManager.getInstance()
        // Built from the client id and name only, not the secret, and logged as the
        // integration-test marker on success.
        val message =
            "NUINaver(), clientID:${config.naverOAuthClientId}, clientName:${config.naverOAuthClientName}"

        NidOAuth.initialize(
            context,
            config.naverOAuthClientId,
            config.naverOAuthClientSecret,
            config.naverOAuthClientName,
            object : NidOAuthInitializingCallback {
                override fun onSuccess() {
                    // Must be set before onComplete runs. The onReady callbacks call the public
                    // method again, and if the flag were still false that call would start another
                    // initialization and loop.
                    isInitialized = true
                    ToyLog.it(
                        Authentication.AUTHENTICATION,
                        NXPIntegrationTestCode.ActivateNaverLogin,
                        message
                    )
                    onComplete(true)
                }

                override fun onFailure(e: Exception) {
                    ToyLog.e(
                        Authentication.AUTHENTICATION,
                        "NidOAuth initialize failed. ${e.message}"
                    )
                    onComplete(false)
                }
            })
    }

    /**
     * Guards NidOAuth.requestLogin against SDK states that are not ready and reports them through
     * the same callback. In login these SDK codes are neither cancel nor single-task codes, so
     * they end up as NAVERCHN_LOGIN_FAILED.
     */
    private fun requestLogin(context: Context, callback: NidOAuthCallback) {
        when (NidOAuth.state) {
            NidOAuthLoginState.NEED_INIT -> {
                callback.onFailure(
                    NidOAuthErrorCode.SDK_IS_NOT_INITIALIZED.code,
                    "Need to call NidOAuth.initialize(context, clientId, clientSecret, clientName, callback) first."
                )
            }

            NidOAuthLoginState.OAUTH_DATA_INITIALIZING -> {
                callback.onFailure(
                    NidOAuthErrorCode.SDK_EXECUTION_ERROR.code,
                    "SDK is initializing. Please wait a moment."
                )
            }

            else -> {
                NidOAuth.requestLogin(context, callback)
            }
        }
    }

    /**
     * Reads the stored token without checking the login state. For example, "abc" is returned
     * under KEY_ACCESSTOKEN as "Bearer abc", while a null or empty token gives
     * NAVERCHN_GET_TOKEN_FAILED with no Bundle.
     */
    override fun getAccessToken(applicationContext: Context?, listener: NPAuthListener?) {
        if (!isInitialized) {
            initialize(applicationContext, onFailure = {
                listener?.onResult(NXToyErrorCode.NAVERCHN_NOT_CONNECTED.code, "", null)
            }, onReady = {
                getAccessToken(applicationContext, listener)
            })
            return
        }
        val token = NidOAuth.getAccessToken()
        if (!token.isNullOrEmpty()) {
            listener?.onResult(NXToyErrorCode.SUCCESS.code, "", Bundle().apply {
                putString("KEY_ACCESSTOKEN", "$BEARER_AUTHENTICATION_PREFIX$token")
            })
        } else {
            listener?.onResult(NXToyErrorCode.NAVERCHN_GET_TOKEN_FAILED.code, "", null)
        }
    }

    /**
     * Friend lists are not offered for this provider. Every call reports code 90200, "not
     * supported" and false, whatever the arguments.
     */
    override fun getFriends(applicationContext: Context?, nextPage: Boolean, listener: NPAuthFriendsListener?) {
        listener?.onResult(90200, "not supported", false, null)
    }

    override fun getProviderCode(): Int {
        return NXToyLoginType.LoginTypeNaver.value
    }

    override fun getServiceName(): String {
        return SERVICE_NAME
    }

    /**
     * Requires the OK login state through isConnected, then fetches the profile. On success it
     * returns a Bundle with KEY_ACCESSTOKEN, KEY_ID and KEY_EMAIL; login and signIn read these
     * same keys.
     */
    override fun getUserInfo(applicationContext: Context?, listener: NPAuthListener?) {
        if (!isInitialized) {
            initialize(applicationContext, onFailure = {
                listener?.onResult(NXToyErrorCode.NAVERCHN_NOT_CONNECTED.code, "", null)
            }, onReady = {
                getUserInfo(applicationContext, listener)
            })
            return
        }
        // A state other than OK is reported as an expired token, without asking the server.
        if (!isConnected()) {
            listener?.onResult(NXToyErrorCode.NAVERCHN_TOKEN_EXPIRED.code, "", null)
            return
        }

        NidOAuth.getUserProfile(object : NidProfileCallback<NidProfile> {
            override fun onSuccess(result: NidProfile) {
                ToyLog.dd("NidOAuth getUserProfile onSuccess result:$result")
                if (result.isValid) {
                    val profile = result.profile
                    listener?.onResult(NXToyErrorCode.SUCCESS.code, "", Bundle().apply {
                        // The token is read again when the profile callback runs. If it is null,
                        // the value becomes the bare prefix "Bearer ".
                        putString(
                            "KEY_ACCESSTOKEN", "$BEARER_AUTHENTICATION_PREFIX${
                                NidOAuth.getAccessToken() ?: ""
                            }"
                        )
                        putString("KEY_ID", profile.id)
                        putString("KEY_EMAIL", profile.email)
                    })
                } else {
                    // An invalid profile response keeps the SDK's error code and description in
                    // the message, for example "401 ..." as "<code> <description>".
                    listener?.onResult(
                        NXToyErrorCode.NAVERCHN_TOKEN_EXPIRED.code,
                        "${result.error.code} ${result.errorDescription}",
                        null
                    )
                }
            }

            // Network or SDK failures are also mapped to NAVERCHN_TOKEN_EXPIRED, so callers cannot
            // tell them apart from an invalid profile by code alone.
            override fun onFailure(errorCode: String, errorDesc: String) {
                listener?.onResult(
                    NXToyErrorCode.NAVERCHN_TOKEN_EXPIRED.code,
                    "$errorCode $errorDesc",
                    null
                )
            }
        })
    }

    /**
     * The callback form of isConnected. It first brings up the SDK if needed, then treats only the
     * OK state as connected.
     */
    override fun isConnect(applicationContext: Context?, listener: NPAuthListener?) {
        if (!isInitialized) {
            initialize(applicationContext, onFailure = {
                listener?.onResult(NXToyErrorCode.NAVERCHN_NOT_CONNECTED.code, "", null)
            }, onReady = {
                isConnect(applicationContext, listener)
            })
            return
        }
        if (NidOAuth.state == NidOAuthLoginState.OK) {
            listener?.onResult(NXToyErrorCode.SUCCESS.code, "", null)
        } else {
            listener?.onResult(NXToyErrorCode.NAVERCHN_NOT_CONNECTED.code, "", null)
        }
    }

    /**
     * Unlike the other entry points, this never starts initialization; it just returns false until
     * the SDK has reported success.
     */
    override fun isConnected(): Boolean {
        if (!isInitialized) return false
        return NidOAuth.state == NidOAuthLoginState.OK
    }

    override fun login(activity: Activity, listener: NPAuthListener?) {
        if (!isInitialized) {
            initialize(activity, onFailure = {
                listener?.onResult(NXToyErrorCode.NAVERCHN_NOT_CONNECTED.code, "", null)
            }, onReady = {
                login(activity, listener)
            })
            return
        }
        // Each outcome of the login flow, including failures, leaves through dispatchResult.
        requestLogin(activity, object : NidOAuthCallback {
            // Maps SDK error codes to platform codes and keeps the raw code and description in the
            // detail string, for example "naver errcode: X, errdesc: Y".
            fun handleErrorResult(errorCode: String, errorDescription: String) {
                ToyLog.dd("NidOAuth requestLogin onFailure errorCode:$errorCode, errorDesc:$errorDescription")
                val result = "naver errcode: $errorCode, errdesc: $errorDescription"

                // A user cancel and a server access-denied both count as cancellation. A
                // single-task Activity is reported as force-destroyed, and every other code as a
                // plain login failure.
                if (errorCode == NidOAuthErrorCode.CLIENT_USER_CANCEL.code
                    || errorCode == NidOAuthErrorCode.SERVER_ERROR_ACCESS_DENIED.code
                ) {
                    dispatchResult(NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.code, result, null)
                } else if (errorCode == NidOAuthErrorCode.ACTIVITY_IS_SINGLE_TASK.code) {
                    dispatchResult(NXToyErrorCode.NAVERCHN_FORCE_DESTROYED.code, result, null)
                } else {
                    dispatchResult(NXToyErrorCode.NAVERCHN_LOGIN_FAILED.code, result, null)
                }
            }

            override fun onFailure(errorCode: String, errorDesc: String) {
                handleErrorResult(errorCode, errorDesc)
            }

            override fun onSuccess() {
                ToyLog.dd("NidOAuth requestLogin onSuccess")
                // A successful SDK login is not enough; the profile must also load. The trailing
                // lambda serves as the listener for getUserInfo.
                getUserInfo(activity) { result, resultMessage, data ->
                    if (NXToyErrorCode.SUCCESS.code != result) {
                        ToyLog.e(
                            Authentication.AUTHENTICATION,
                            "Naver getUserInfo failed when login. resultCode: $result, errorDetail: $resultMessage"
                        )
                        // getUserInfo 실패 시 자체 에러 코드로 대체
                        dispatchResult(NXToyErrorCode.NAVERCHN_LOGIN_FAILED.code, "", null)
                        return@getUserInfo
                    }
                    dispatchResult(result, "", data)
                }
            }

            // SDK callbacks are not assumed to run on the main thread, so every login result is
            // launched on mainScope before the listener sees it.
            fun dispatchResult(resultCode: Int, errorDetail: String, data: Bundle?) {
                mainScope.launch {
                    listener?.onResult(resultCode, errorDetail, data)
                }
            }
        })
    }

    /**
     * Reports SUCCESS on every path: failed initialization, SDK logout failure and SDK logout
     * success alike.
     */
    override fun logout(context: Context?, listener: NPAuthListener?) {
        if (!isInitialized) {
            initialize(context, onFailure = {
                ToyLog.e(
                    Authentication.AUTHENTICATION,
                    "NidOAuth logout: skipped, initialization not ready."
                )
                listener?.onResult(NXToyErrorCode.SUCCESS.code, "", null)
            }, onReady = {
                logout(context, listener)
            })
            return
        }
        NidOAuth.logout(object : NidOAuthCallback {
            override fun onFailure(errorCode: String, errorDesc: String) {
                ToyLog.e(Authentication.AUTHENTICATION, "NidOAuth logout onFailure errorCode:$errorCode, errorDesc:$errorDesc")
                // A failed logout is still reported as success.
                listener?.onResult(NXToyErrorCode.SUCCESS.code, "", null)
            }

            override fun onSuccess() {
                listener?.onResult(NXToyErrorCode.SUCCESS.code, "", null)
            }
        })
    }

    /**
     * Issues no refresh request. When the state is OK it returns the token already held, with the
     * prefix. Each failure carries a platform code, an SDK code and a message, and every result is
     * posted through mainScope.
     */
    override fun refreshAccessToken(context: Context, callback: NXPOAuth.RefreshAccessTokenCallback) {
        if (!isInitialized) {
            initialize(context, onFailure = {
                mainScope.launch {
                    callback.onFailure(
                        NXToyErrorCode.NAVERCHN_NOT_CONNECTED.code,
                        NidOAuthErrorCode.SDK_IS_NOT_INITIALIZED.code,
                        "NidOAuth initialization failed."
                    )
                }
            }, onReady = {
                refreshAccessToken(context, callback)
            })
            return
        }
        val state = NidOAuth.state
        when (state) {
            // These states mean the SDK cannot answer yet, so they are reported as not connected
            // rather than as a refresh failure.
            NidOAuthLoginState.NEED_INIT,
            NidOAuthLoginState.OAUTH_DATA_INITIALIZING,
            -> {
                mainScope.launch {
                    callback.onFailure(
                        NXToyErrorCode.NAVERCHN_NOT_CONNECTED.code,
                        NidOAuthErrorCode.SDK_IS_NOT_INITIALIZED.code,
                        "NidOAuth is not ready. state=$state"
                    )
                }
                return
            }

            NidOAuthLoginState.OK -> {
                val accessToken = NidOAuth.getAccessToken()
                // Logs only whether a token exists, masking its value as "***".
                ToyLog.dd("NidOAuth refreshAccessToken currentAccessToken:${if (accessToken.isNullOrEmpty()) "empty" else "***"}")
                if (!accessToken.isNullOrEmpty()) {
                    mainScope.launch {
                        callback.onSuccess("$BEARER_AUTHENTICATION_PREFIX$accessToken")
                    }
                } else {
                    mainScope.launch {
                        callback.onFailure(
                            NXToyErrorCode.NAVERCHN_REFRESH_TOKEN_FAILED.code,
                            NidOAuthErrorCode.SDK_EXECUTION_ERROR.code,
                            "NidOAuth state is OK but access token is empty."
                        )
                    }
                }
            }

            // This branch and NEED_LOGIN below fail without trying to renew the token; the message
            // names the state so callers can tell them apart.
            NidOAuthLoginState.NEED_REFRESH_TOKEN -> {
                mainScope.launch {
                    callback.onFailure(
                        NXToyErrorCode.NAVERCHN_REFRESH_TOKEN_FAILED.code,
                        NidOAuthErrorCode.SDK_EXECUTION_ERROR.code,
                        "NidOAuth state is NEED_REFRESH_TOKEN."
                    )
                }
            }

            NidOAuthLoginState.NEED_LOGIN -> {
                mainScope.launch {
                    callback.onFailure(
                        NXToyErrorCode.NAVERCHN_REFRESH_TOKEN_FAILED.code,
                        NidOAuthErrorCode.SDK_EXECUTION_ERROR.code,
                        "NidOAuth state is NEED_LOGIN."
                    )
                }
            }
        }
    }

    /**
     * Reuses login and converts its Bundle into provider info. A non-success code becomes an
     * NXPAuthError with the same code and detail and an empty third field.
     */
    override fun signIn(activity: Activity, listener: NXPProviderAuthenticationListener) {
        login(activity) { resultCode, errorDetail, data ->
            if (NXToyErrorCode.SUCCESS.code != resultCode) {
                listener.onFailure(NXPAuthError(resultCode, errorDetail, ""))
                return@login
            }

            val userId = data?.getString("KEY_ID")
            // This value already includes the "Bearer " prefix added in getUserInfo; it defaults
            // to "" when the key is missing.
            val accessToken = data?.getString("KEY_ACCESSTOKEN", "")
            val email = data?.getString("KEY_EMAIL")
            // The email is masked before it is logged, and the token is not logged at all.
            ToyLog.d(
                Authentication.AUTHENTICATION,
                "naver id:$userId , pw:pw, email:${NXStringUtil.getMaskedEmail(email)}"
            )
            // The token is passed on as a CharArray; it becomes null only when the Bundle itself
            // is null.
            listener.onSuccess(
                NXPProviderAuthenticationInfo(
                    NXToyLoginType.LoginTypeNaver.value,
                    userId,
                    accessToken?.toCharArray(),
                    email
                )
            )
        }
    }
}
