package kr.co.callalin.npaccount.auth

import android.app.Activity
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthCredentials
import com.callalin.core_ktx.auth.providers.nexon.NXPNexonAuthCredential
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPKrpcProviderAuthenticationInfo
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.auth.NUIAuth
import com.callalin.platform.ui.auth.accountmenu.NUIAccountMenuDialog
import com.callalin.platform.ui.auth.accountmenu.NUIAccountMenuDialog.AccountMenuInitialState
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.auth.ial.interfaces.NUIPrimaryPlatformChangeObserver
import com.callalin.platform.ui.auth.provider.NXPProviderManager
import com.callalin.platform.ui.auth.terms.NXPTermsManager
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult

/**
 * Signs the user in: a provider's sign-in gives what identifies the account, the server signs that
 * account in, and the session keeps it.
 */
class NXToyAuthManager private constructor() {
    companion object {
        private val manager by lazy { NXToyAuthManager() }

        @JvmStatic
        fun getInstance(): NXToyAuthManager = manager
    }

    private val primaryPlatformChangeObservers = mutableSetOf<NUIPrimaryPlatformChangeObserver>()

    // The provider's sign-in of the last sign-in the server did not finish, kept to continue it.
    private var pendingAuthenticationInfo: NXPProviderAuthenticationInfo? = null

    fun addPrimaryPlatformChangeObserver(observer: NUIPrimaryPlatformChangeObserver) {
        primaryPlatformChangeObservers.add(observer)
    }

    fun removePrimaryPlatformChangeObserver(observer: NUIPrimaryPlatformChangeObserver) {
        primaryPlatformChangeObservers.remove(observer)
    }

    /**
     * Tells each primary-platform change observer that [primaryPlatformType] is now the primary platform.
     */
    fun onChangePrimaryPlatform(primaryPlatformType: String) =
        primaryPlatformChangeObservers.toList().forEach { it.onChangePrimaryPlatform(primaryPlatformType) }

    private fun loginResult(errorCode: Int, errorText: String?, errorDetail: String?) =
        ToyLoginResult(errorCode, errorText, errorDetail, NXToyRequestTag.Login.value)

    /**
     * Signs in through the provider of [loginType].
     */
    fun loginWithType(activity: Activity, loginType: Int, callback: (NXToyResult) -> Unit) {
        val providers = NXPProviderManager.getInstance()
        val provider = (if (loginType == NXToyLoginType.LoginTypeKakao.value) providers.getKakaoProvider() else providers.getProvider(loginType)) as? NXPSignIn
            ?: return callback(loginResult(NXToyErrorCode.UNSUPPORTED.value, "unsupported login type", "loginType:$loginType"))
        provider.signIn(activity, object : NXPProviderAuthenticationListener {
            override fun onSuccess(info: NXPProviderAuthenticationInfo) = postSignInRequest(info, activity) { result ->
                pendingAuthenticationInfo = info.takeIf { result!!.errorCode != NXToyErrorCode.SUCCESS.value }
                callback(result!!)
            }

            override fun onFailure(error: NXPAuthError) = callback(loginResult(error.code, error.message, error.detail))
        })
    }

    /**
     * Continues the last sign-in the server did not finish with the provider's sign-in it had.
     */
    fun signInWithPendingAuthenticationInfo(activity: Activity, callback: (NXToyResult) -> Unit) {
        val info = pendingAuthenticationInfo
            ?: return callback(loginResult(NXToyErrorCode.UNSUPPORTED.value, "no pending sign-in", null))
        postSignInRequest(info, activity) { callback(it!!) }
    }

    /**
     * Signs in through the provider of [loginType] in place of the signed-in user.
     */
    fun changeAccount(activity: Activity, loginType: Int, callback: (NXToyResult) -> Unit) = loginWithType(activity, loginType, callback)

    /**
     * Opens the account menu for the signed-in user: the play-now or Gamania menu where that is
     * the user or the environment; an account change in it signs in through the login view delegate.
     */
    fun showAccountMenu(activity: Activity, callback: (NXToyResult) -> Unit) {
        val loginType = NXToySessionManager.getInstance().validSession?.type ?: NXToyLoginType.LoginTypeNotLogined.value
        val initialState = when {
            loginType == NXToyLoginType.LoginTypePlayNow.value -> AccountMenuInitialState.PLAYNOW_STATE
            NXPService.authenticationEnvironment == NXPAuthenticationEnvironment.GAMANIA -> AccountMenuInitialState.GAMANIA_STATE
            else -> AccountMenuInitialState.GENERAL_STATE
        }
        NUIAccountMenuDialog.newInstance(
            activity, NXPCommonPreferenceController.getDefaultLoginTypeList().orEmpty(), loginType,
            NXPCommonPreferenceController.useNexonCI == 1, initialState, NXPLoginViewDelegateImpl(), { callback(it) }
        ).showDialog(activity, NUIAccountMenuDialog.TAG)
    }

    /**
     * Signs in the account a provider's sign-in gave; a Nexon account's password goes as its
     * credential prepares it, and the security token of an OTP check with it; the session keeps the
     * account unless [keepSession] is false.
     */
    @JvmOverloads
    fun postSignInRequest(authInfo: NXPProviderAuthenticationInfo, activity: Activity, keepSession: Boolean = true, callback: (NXToyResult?) -> Unit) {
        val request = NXToySignInRequest(authInfo.loginType).apply {
            setUserID(authInfo.id.orEmpty())
            setPassword(authInfo.passwordChars.orEmpty())
            email = authInfo.email
            securityToken = (authInfo as? NXPKrpcProviderAuthenticationInfo)?.securityToken.orEmpty()
        }
        if (authInfo.loginType == NXToyLoginType.LoginTypeNXCom.value) {
            NXPNexonAuthCredential(authInfo.id.orEmpty(), authInfo.passwordChars.orEmpty().toCharArray()).prepareAuthCredentialRequest(request)
        }
        postSignInRequest(activity, request, authInfo.loginType, callback, keepSession)
    }

    /**
     * Signs in the account of [credential], which is cleared once the request holds it.
     */
    fun signIn(activity: Activity, loginType: Int, credential: NXPAuthCredentials, callback: (NXToyResult) -> Unit) {
        val request = NXToySignInRequest(loginType)
        try {
            credential.prepareAuthCredentialRequest(request)
        } finally {
            credential.clear()
        }
        postSignInRequest(activity, request, loginType, callback)
    }

    private fun postSignInRequest(activity: Activity, request: NXToySignInRequest, loginType: Int, callback: (NXToyResult) -> Unit, keepSession: Boolean = true) {
        NXToyRequestPostman.getInstance().postRequest(request) { result ->
            result.requestTag = NXToyRequestTag.Login.value
            if (result.errorCode == NXToyErrorCode.SUCCESS.value && result is ToyLoginResult) {
                result.result.loginType = loginType
                if (keepSession) NXToySessionManager.getInstance().onUpdateUser(NXToySession(result.result.guid, result.result.npToken, loginType).apply {
                    memberSNForAutoSignIn = result.result.memberSN
                    emailId = request.accountEmail
                    npaCode = result.result.npaCode
                    umKey = result.result.umKey
                    nexonSn = result.result.nkUserInfo?.NexonSN ?: 0L
                    nexonNickName = result.result.nkUserInfo?.NickName
                })
                if (keepSession && !NXPTermsManager.getInstance().didCheckAllTerms(result.result.termsAgree)) {
                    return@postRequest agreeTerms(activity, result, callback)
                }
            }
            callback(result)
        }
    }

    /**
     * The signed-in user agrees to the terms of [result] they have not agreed to: agreed, the
     * sign-in's result follows with the token the agreement gave the session; refused, the user is
     * signed out and the refusal follows.
     */
    private fun agreeTerms(activity: Activity, result: ToyLoginResult, callback: (NXToyResult) -> Unit) {
        NUIAuth.agreeTermsIfHasAdditionalTerms(activity, result.result.termsAgree) { agreement ->
            if (agreement.errorCode == NXToyErrorCode.SUCCESS.value) {
                result.result.npToken = NXToySessionManager.getInstance().session.nptoken
                callback(result)
            } else NUIAuth.internalSignOut { callback(agreement) }
        }
    }

    /**
     * Signs the user out through NUIAuth: on the server, then here whatever the server answered,
     * then from the provider they signed in with.
     */
    fun logout(callback: (NXToyResult) -> Unit) {
        NUIAuth.internalSignOut { error ->
            callback(NXToyResult(error?.code ?: NXToyErrorCode.SUCCESS.value, error?.message, error?.detail, NXToyRequestTag.Logout.value))
        }
    }
}
