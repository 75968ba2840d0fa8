/*
 * Provides the UI-side account actions: sign-out, account deletion, terms agreement, password
 * reset, sign-up, ID lookup, parental identity verification and Arena migration, all on one
 * singleton. Each action reads the current session from NXToySessionManager and hands the work to
 * providers, account objects, managers and dialogs. Sign-out is layered: signOut can confirm with
 * a dialog, internalSignOut picks a device identifier, requestSignOut posts the logout request and
 * clears auth info, and disconnectAuthProvider then tears down SNS links and the login provider
 * before the caller hears back. applicationContext is shared state and must be set before any path
 * that reads it. Results mostly come back as NUIError, where null means success, built from
 * NXToyResult through toUiError.
 */
package com.callalin.platform.ui.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import android.app.Activity
import android.content.Context
import android.view.View

import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.core.utils.NXPActivityUtil as NXActivityUtil
import com.callalin.core_ktx.core.utils.NXPCollectionsUtil as NXCollectionsUtil
import com.callalin.core_ktx.core.utils.NXPStringUtil as NXStringUtil
import com.callalin.core_ktx.auth.NXPAuth
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.auth.NXPUpdatedUser
import com.callalin.platform.auth.model.NXPPendingAuthenticationInfo
import com.callalin.platform.auth.playnow.NXPLocalCredential
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.account.NUIAccountDeletionAlertInfo
import com.callalin.platform.ui.auth.account.NUIAccountFactory
import com.callalin.platform.ui.auth.account.NUIAccountIDFindable
import com.callalin.platform.ui.auth.account.NUIAccountPasswordFindable
import com.callalin.platform.ui.auth.account.NUIAccountSignUpAvailable
import com.callalin.platform.ui.auth.account.view.NXPAccountDeletionAlertDialog
import com.callalin.platform.ui.auth.iiv.NUIInsignIdentityVerification
import com.callalin.platform.ui.auth.migration.arena.NUIArenaAccountMigrationDialog
import com.callalin.platform.ui.auth.provider.NXPProviderManager
import com.callalin.platform.ui.auth.provider.arena.view.NXPArenaChangePasswordDialog
import com.callalin.platform.ui.auth.provider.arena.view.NXPArenaResetPasswordDialog
import com.callalin.platform.ui.auth.provider.guest.NXPGuest
import com.callalin.platform.ui.auth.provider.playnow.NXPPlayNow
import com.callalin.platform.ui.auth.sns.NXPSNSManager
import com.callalin.platform.ui.auth.terms.NXPTermsManager
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.listener.NUIAlertDialogCallback
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.policy.NXPPolicyManager
import com.callalin.platform.ui.util.NUIBindingAdapter
import com.callalin.platform.ui.util.NUILocaleManager

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicReference

import kr.co.callalin.android.sns.NPAuthPlugin
import kr.co.callalin.npaccount.auth.request.NXPSendEmailForUnprotectNUserRequest
import kr.co.callalin.npaccount.auth.request.NXToyLogoutSVCRequest
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import kr.co.callalin.npaccount.auth.result.model.NXPUserServiceInfo

object NUIAuth {

    /**
     * Set by the host before use. internalSignOut, disconnectAuthProvider, the sign-out message
     * and the cancel text of both reset-password dialogs read it, and reading it while unset
     * throws UninitializedPropertyAccessException.
     */
    lateinit var applicationContext: Context

    @JvmStatic
    @JvmOverloads
    fun signOut(
        activity: Activity,
        useLogoutConfirmDialog: Boolean = NXPApplicationConfigManager.getInstance().logoutPopupEnabled,
        callback: (NUIError?) -> Unit,
    ) {
        // Messages are resolved through NUILocaleManager's localized context so they follow its
        // chosen locale.
        val localizedContext = NUILocaleManager.localizedContext(activity.applicationContext)
        val loginType = NXToySessionManager.getInstance().session.type
        // PlayNow 유저는 로그아웃 할 수 없다.
        if (NXToyLoginType.LoginTypePlayNow.value == loginType) {
            // A PlayNow session gets Unsupported and no logout request is sent, so the session
            // stays as it was.
            callback.invoke(
                NUIError(
                    AuthErrorCode.Unsupported.value,
                    localizedContext.getString(R.string.npres_unsupported_when_logged_in_playnow)
                )
            )
            return
        }

        val currentActivity = activity

        // Sign-out runs at once, with no dialog, when NXActivityUtil says the activity is not
        // running or when the caller turned confirmation off.
        if (NXActivityUtil.isNotRunningActivity(currentActivity) || !useLogoutConfirmDialog) {
            internalSignOut {
                callback.invoke(it)
            }
            return
        }

        // The message is the login-type line built from the masked account id, a blank line, then
        // the logout question.
        val maskedAccountId = NXToySessionManager.getInstance().session.maskedEmailId
        val loginTypeFormatText =
            NUIBindingAdapter.getLoginTypeFormatText(applicationContext, loginType, maskedAccountId)
        val message =
            "$loginTypeFormatText\n\n${localizedContext.getString(R.string.npres_logout_question)}"

        // runOnUiThread lets signOut be called from a worker thread, since the dialog has to be
        // built and shown on the UI thread.
        currentActivity.runOnUiThread {
            val alertDialog = NUIAlertDialog(currentActivity).apply {
                setMessage(message)
                setPositiveButton(localizedContext.getString(R.string.confirm),
                    object : NUIClickListener() {
                        // Confirming runs the full internalSignOut chain and hands its result
                        // straight to the caller.
                        override fun onSwallowClick(view: View) {
                            internalSignOut {
                                callback.invoke(it)
                            }
                        }
                    }
                )
                setNegativeButton(localizedContext.getString(R.string.npres_cancel),
                    object : NUIClickListener() {
                        // The negative button and a dialog cancel both report LOGOUT_USER_CANCELED
                        // with the same localized message, and the session is left untouched.
                        override fun onSwallowClick(view: View) {
                            callback.invoke(
                                NUIError(
                                    NXToyErrorCode.LOGOUT_USER_CANCELED.value,
                                    localizedContext.getString(R.string.npres_logout_cancel_message)
                                )
                            )
                        }
                    })
                setOnCancelListener {
                    callback.invoke(
                        NUIError(
                            NXToyErrorCode.LOGOUT_USER_CANCELED.value,
                            localizedContext.getString(R.string.npres_logout_cancel_message)
                        )
                    )
                }
            }

            alertDialog.show()
        }
    }

    /**
     * Shows any additional terms through NXPTermsManager. Once they succeed, it writes the agreed
     * terms and any token the manager produced into the session, then applies v2 policies before
     * answering the listener.
     */
    @JvmStatic
    fun agreeTermsIfHasAdditionalTerms(
        activity: Activity,
        termsList: List<NXToyTerm>,
        listener: NUILegacyListener
    ) {
        // Shared between the token lambda and the result lambda, so a token set by the manager
        // reaches the success branch; it stays null if the manager never sets one.
        val npToken: AtomicReference<String?> = AtomicReference()

        // Computed from the incoming list before the terms flow starts, so it holds the terms that
        // were not agreed at entry.
        val newTermsList = filterNewTermsListForV2(termsList)

        NXPTermsManager.getInstance().checkAdditionalTermsFromEnterToy(
            activity,
            termsList,
            { checkAdditionalTermsResult ->
                if (checkAdditionalTermsResult.errorCode != AuthErrorCode.Success.value) {
                    // A non-success result goes to the listener unchanged, and neither the session
                    // nor the policies are updated.
                    listener.onResult(checkAdditionalTermsResult)
                } else {
                    // getAndSet(null) consumes the token, so this result callback reads it at most
                    // once.
                    val token = npToken.getAndSet(null)

                    NXToySessionManager.getInstance()
                        .onUpdateUser(
                            NXPUpdatedUser.Builder()
                                .setNpToken(token)
                                .setLoginTermsList(termsList)
                                .build()
                        )

                    // The listener gets the original success result only after the policy manager
                    // calls back.
                    updateV2Policy(activity, termsList, newTermsList) {
                        listener.onResult(checkAdditionalTermsResult)
                    }
                }
            },
            { newValue -> npToken.set(newValue) }
        )
    }

    /**
     * Keeps only terms whose isAgree is exactly 0; for example, isAgree values 0, 1, 0 keep the
     * first and third items.
     */
    private fun filterNewTermsListForV2(loginTermsList: List<NXToyTerm>): List<NXToyTerm> =
        loginTermsList.filter { it.isAgree == 0 }

    /**
     * Deletes the account through the object for the current authentication environment and, on
     * success, signs out as well.
     */
    @JvmStatic
    fun deleteAccount(
        activity: Activity,
        callback: (NUIError?) -> Unit
    ) {
        val loginType = NXToySessionManager.getInstance().session.type
        if (NXToyLoginType.LoginTypePlayNow.value == loginType) {
            callback.invoke(
                NUIError(
                    AuthErrorCode.Unsupported.value,
                    NUILocaleManager.localizedContext(activity)
                        .getString(R.string.npres_unsupported_when_logged_in_playnow)
                )
            )
            return
        }

        // A null account means the environment has no account support, reported as
        // UnsupportedEnvironment without touching the session.
        val account =
            NUIAccountFactory.getAccount(activity, NXPService.getAuthenticationEnvironment())
        if (account == null) {
            callback.invoke(NUIError(AuthErrorCode.UnsupportedEnvironment.value, "Unsupported environment"))
            return
        }

        account.delete(activity) { result ->
            if (result == null) {
                // After a successful delete the caller waits for sign-out, then gets null whatever
                // sign-out returned.
                internalSignOut {
                    callback.invoke(null)
                }
            } else {
                // A null message or detail becomes an empty string in the NUIError.
                val uiError = NUIError(result.code, result.message ?: "", result.detail ?: "")
                callback.invoke(uiError)
            }
        }
    }

    @JvmStatic
    fun deleteGuestUserId() {
        // Does nothing when no guest provider is registered or it is not an NXPGuest.
        val provider = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeGuest.value)
        if (provider is NXPGuest) {
            provider.deleteGuestUserId()
        }
    }

    @JvmStatic
    fun deleteLocalCredential(context: Context) {
        // Clears the PlayNow local credential by calling the provider's logout with no callback;
        // any other provider type is ignored.
        val provider = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypePlayNow.value)
        if (provider is NXPPlayNow) {
            provider.logout(context, null)
        }
    }

    @JvmStatic
    fun disableEmailPolicy(email: String, callback: ((NUIError?) -> Unit)?) {
        // An empty email reports success without asking the policy manager.
        if (email.isEmpty()) {
            callback?.invoke(null)
            return
        }

        // The deletion result becomes null on the success code and an NUIError otherwise; a null
        // callback means the result is dropped.
        NXPPolicyManager.getInstance().deleteEmailPolicy(email) {
            callback?.invoke(it.toUiError())
        }
    }

    /**
     * Second half of sign-out: clears every SNS connection, then logs out the provider for the
     * given code and runs callbackRunnable when that logout answers.
     */
    private fun disconnectAuthProvider(authProviderCode: Int, callbackRunnable: Runnable) {
        NXPSNSManager.getInstance().disconnectAll(applicationContext)

        val provider = NXPProviderManager.getInstance().getProvider(authProviderCode)
        // 로그인 프로바이더가 없어도 로그아웃 가능하도록 한다.
        if (provider == null) {
            // A missing provider still lets sign-out finish, by running the continuation right
            // away.
            callbackRunnable.run()
            return
        }

        // The provider's logout arguments are ignored, so a provider logout error does not stop
        // sign-out from completing.
        provider.logout(applicationContext) { _, _, _ ->
            callbackRunnable.run()
        }
    }

    /**
     * Returns false and starts nothing when the environment's account cannot look up IDs; true
     * only means the lookup was launched.
     */
    @JvmStatic
    fun findAccountID(
        activity: Activity,
        callback: (() -> Unit)?,
    ): Boolean {
        val authenticationEnvironment = NXPService.getAuthenticationEnvironment()
        val account = NUIAccountFactory.getAccount(activity, authenticationEnvironment)

        if (account !is NUIAccountIDFindable) {
            ToyLog.e(Authentication.ACCOUNT, "unavailable findAccountID function. authenticationEnvironment: ${authenticationEnvironment.name} ")
            return false
        }

        // A new scope is made for each call; Main.immediate runs the launch in place when already
        // on the main thread, and SupervisorJob keeps one child's failure from cancelling the
        // scope.
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
            .launch {
                account.findAccountID(activity) {
                    callback?.invoke()
                }
            }

        return true
    }

    /**
     * Signs out whatever the current session is and reports back after both the server request and
     * the provider disconnect have finished.
     */
    @JvmStatic
    fun internalSignOut(callback: (NUIError?) -> Unit) {
        val instance = NXToySessionManager.getInstance()
        // The provider code and local credential are read before requestSignOut clears auth info,
        // so the provider disconnected later is the one active when sign-out began.
        val authCode = instance.authProviderCode
        val localCredential = NXPLocalCredential.load(applicationContext)
        // Only a PlayNow session with a saved local credential sends its identifier for
        // withdrawal. A Guest session, or PlayNow with no saved credential, sends null.
        val withdrawDeviceIdentifier = if (authCode == NXToyLoginType.LoginTypePlayNow.value && localCredential != null) {
            localCredential.identifier
        } else {
            null
        }

        requestSignOut(withdrawDeviceIdentifier) { uiError ->
            disconnectAuthProvider(authCode) {
                // If an OTP user session remains (a nonzero nexonSn or a non-empty auto sign-in
                // id), the logout error is dropped and success is reported; otherwise the
                // request's error, or null, is passed on.
                val otpUserSession = instance.otpUserSession
                if ((otpUserSession.nexonSn != 0L) || NXStringUtil.isNotEmpty(otpUserSession.platformUserIdForAutoSignIn)) {
                    callback.invoke(null)
                } else {
                    callback.invoke(uiError)
                }
            }
        }
    }

    /**
     * Logs an integration-test marker that depends on whether the session has a user id, then
     * posts the logout request with the optional withdrawal identifier.
     */
    @JvmStatic
    fun requestSignOut(withdrawDeviceIdentifier: String?, callback: (NUIError?) -> Unit) {
        NXToySessionManager.getInstance().session
            .let {
                if (NXStringUtil.isNullOrEmpty(it.userId)) {
                    ToyLog.it(Authentication.AUTHENTICATION, NXPIntegrationTestCode.Logout, "Logout.")
                } else {
                    ToyLog.it(Authentication.AUTHENTICATION, NXPIntegrationTestCode.LogoutUser, "Logout user.")
                }
            }

        NXToyRequestPostman.getInstance().postRequest(NXToyLogoutSVCRequest(withdrawDeviceIdentifier)) {
            // Auth info is cleared before the callback and whatever the server answers, so local
            // sign-out happens even when the request fails.
            NXPAuth.clearAuthInfo()
            callback.invoke(it.toUiError())
        }
    }

    /**
     * Works like findAccountID but needs an account that implements NUIAccountPasswordFindable;
     * false means nothing was started.
     */
    @JvmStatic
    fun resetPassword(activity: Activity, callback: (() -> Unit)?): Boolean {
        val authenticationEnvironment = NXPService.getAuthenticationEnvironment()
        val account = NUIAccountFactory.getAccount(activity, authenticationEnvironment)

        if (account !is NUIAccountPasswordFindable) {
            ToyLog.e(Authentication.ACCOUNT, "unavailable resetPassword function. authenticationEnvironment: ${authenticationEnvironment.name} ")
            return false
        }

        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
            .launch {
                account.resetPassword(activity) {
                    callback?.invoke()
                }
            }

        return true
    }

    /**
     * A one-button notice where both confirm and cancel run callback, so the caller's flow goes on
     * however the dialog is closed.
     */
    private fun showConfirmDialog(activity: Activity, infoMessage: String?, callback: () -> Unit) {
        val dialog = NUIAlertDialog(activity).apply {
            setMessage(infoMessage)
            setPositiveButton(NUILocaleManager.localizedContext(activity).getString(R.string.confirm)) {
                callback.invoke()
            }
            setOnCancelListener { callback.invoke() }
        }
        dialog.show()
    }

    /**
     * Needs pending authentication info with a non-empty email; without it, reports
     * PENDING_AUTH_NOT_FOUND and shows nothing.
     */
    @JvmStatic
    fun showResetPasswordViewForNModeUser(activity: Activity, callback: (NUIError?) -> Unit) {
        val pendingAuthenticationInfo: NXPPendingAuthenticationInfo? =
            NXToySessionManager.getInstance().pendingAuthenticationInfo
        val emailId: String? = pendingAuthenticationInfo?.emailId

        if (pendingAuthenticationInfo == null || emailId.isNullOrEmpty()) {
            callback.invoke(
                NUIError(
                    NXToyErrorCode.PENDING_AUTH_NOT_FOUND.value,
                    "The pending credential is not found"
                )
            )
            return
        }

        // First asks the server to send an email to the pending address in the device locale code.
        // The reset dialog opens only if that request returns the success code.
        NXToyRequestPostman.getInstance().postRequest(
            NXPSendEmailForUnprotectNUserRequest(
                pendingAuthenticationInfo.emailId,
                NXPDevice.getLocale().localeCode
            )
        ) { result ->
            if (result.errorCode != AuthErrorCode.Success.value) {
                // A failed email request is turned into an NUIError and no dialog is shown.
                callback.invoke(result.toUiError())
                return@postRequest
            }

            val dialog =
                NXPArenaResetPasswordDialog.newInstance(activity, 1, emailId)
            // Result codes 90201 and 90203 become UserCancel with a localized message; every other
            // code is reported as success (null).
            dialog.setResultListener { resultCode, _, _ ->
                // 90201, 90203 결과 코드는 사용자 취소로 처리한다.
                if (resultCode == 90201 || resultCode == 90203) {
                    callback.invoke(
                        NUIError(
                            AuthErrorCode.UserCancel.value,
                            NUILocaleManager.localizedContext(applicationContext)
                                .getString(R.string.npres_logincancel)
                        )
                    )
                } else {
                    callback.invoke(null) // success
                }
            }
            dialog.showDialog(activity, "NXPArenaResetPasswordDialog")
        }
    }

    /**
     * Refused in the TPA environment before the account factory is asked; otherwise the account
     * must implement NUIAccountSignUpAvailable. true means the sign-up flow was launched.
     */
    @JvmStatic
    fun signUp(activity: Activity, callback: (() -> Unit)?): Boolean {
        val authenticationEnvironment = NXPService.getAuthenticationEnvironment()

        if (authenticationEnvironment == NXPAuthenticationEnvironment.TPA) {
            ToyLog.e(Authentication.ACCOUNT, "unavailable signUp function. authenticationEnvironment: ${authenticationEnvironment.name} ")
            return false
        }

        val account = NUIAccountFactory.getAccount(activity, authenticationEnvironment)

        if (account !is NUIAccountSignUpAvailable) {
            ToyLog.e(Authentication.ACCOUNT, "unavailable signUp function. authenticationEnvironment: ${authenticationEnvironment.name} ")
            return false
        }

        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
            .launch {
                account.signUp(activity) {
                    callback?.invoke()
                }
            }

        return true
    }

    /**
     * Shows the push-agreement toast for the new terms if needed, then enables policies from both
     * lists; runnable runs when the policy manager calls back.
     */
    @JvmStatic
    fun updateV2Policy(
        activity: Activity,
        loginTermsList: List<NXToyTerm>,
        newTermsList: List<NXToyTerm>,
        runnable: Runnable
    ) {
        NXPTermsManager.getInstance()
            .showPushAgreementToastIfNeeded(activity, newTermsList)

        NXPPolicyManager.getInstance()
            .setAllEnabledPolicy(
                activity,
                loginTermsList,
                newTermsList
            ) { runnable.run() }
    }

    @JvmStatic
    fun verifyParentalIdentity(activity: Activity, callback: VerifyParentalIdentityCallback) {
        // Only a valid session whose type is a main provider may verify; a missing session or any
        // other type gets an error dialog first.
        val validSession = NXToySessionManager.getInstance().validSession

        if (validSession == null || !NXToyLoginType.isMainProviderType(validSession.type)) {
            val useParentalAuthenticationErrorCode = AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value
            val nodePointStatusErrText = NUILocaleManager.localizedContext(activity).getString(R.string.npres_not_used_guest_user_or_not_logined_user_message)
            // The dialog shows the message followed by the code in parentheses, while the NUIError
            // given to onFailure carries the message without the code.
            showConfirmDialog(activity, "$nodePointStatusErrText ($useParentalAuthenticationErrorCode)") {
                callback.onFailure(NUIError(useParentalAuthenticationErrorCode, nodePointStatusErrText))
            }
            return
        }

        // Issues a web token first; its state and token open the identity-verification page aimed
        // at the parent.
        NXPAuth.issueWebToken(object : NXPAuth.EncryptForIdentityVerificationCallback {
            override fun onComplete(state: String, webToken: String) {
                NUIInsignIdentityVerification().showPage(
                    activity = activity,
                    target = NUIInsignIdentityVerification.Target.PARENT,
                    state = state,
                    webToken = webToken,
                    onCompleteListener = ::handleSuccess,
                    onFailedVerificationListener = ::handleFailure
                )
            }

            override fun onFailure(error: NXPError) {
                // A token failure shows a retry message with the error code and reports failure
                // after the dialog closes; the log line is written straight away, before the
                // dialog is dismissed.
                val nodeIssueWebTokenErrText = NUILocaleManager.localizedContext(activity).getString(R.string.npres_common_error_retry_message)
                showConfirmDialog(activity, "$nodeIssueWebTokenErrText (${error.errorCode})") {
                    callback.onFailure(NUIError(error.errorCode, nodeIssueWebTokenErrText))
                }
                ToyLog.e(Authentication.AUTHENTICATION, "[Fail] issueWetToken. errorCode:${error.errorCode} errorText:${error.errorText}")
            }

            // Success hands the page's iivKey straight to the caller, with no dialog.
            private fun handleSuccess(iivKey: String) {
                callback.onSuccess(iivKey)
            }

            private fun handleFailure(error: NUIError) {
                // A UserCancel from the page is remapped to VerifyParentalIdentityCancel, with its
                // localized text as both message and detail; any other error is copied field by
                // field.
                val resultError = if (error.code == AuthErrorCode.UserCancel.value) {
                    val verifyParentalIdentityCancelErrorCode = AuthErrorCode.VerifyParentalIdentityCancel.value
                    val verifyParentalIdentityCancelErrText = NUILocaleManager.localizedContext(activity).getString(R.string.npres_parental_iv_cancel_message)
                    NUIError(verifyParentalIdentityCancelErrorCode, verifyParentalIdentityCancelErrText, verifyParentalIdentityCancelErrText)
                } else {
                    NUIError(error.code, error.message, error.detail)
                }

                // Failures from the page also wait for the notice to be dismissed before onFailure
                // runs.
                showConfirmDialog(activity, "${resultError.message} (${resultError.code})") {
                    callback.onFailure(resultError)
                }
            }
        })
    }

    /**
     * Fills the deletion alert from alertInfo and the game lists, then forwards the two button
     * presses to callback.
     */
    fun showAlertForAccountDeletion(
        activity: Activity,
        mobileGameList: MutableList<NXPUserServiceInfo>,
        pcGameList: List<NXPUserServiceInfo>,
        alertInfo: NUIAccountDeletionAlertInfo,
        callback: NUIAlertDialogCallback
    ) {
        val dialog = NXPAccountDeletionAlertDialog.newInstance(activity)

        /**
         * mobileGameList / pcGameList 모두 데이터가 없을 경우, 현재 서비스 타이틀을 기본값으로 설정.
         */
        val mobileList = ArrayList<NXPUserServiceInfo>()
        val pcList = ArrayList<NXPUserServiceInfo>()
        val actualMobileGameList: List<NXPUserServiceInfo>
        val actualPcGameList: List<NXPUserServiceInfo>

        // When both lists are empty, the mobile list gets one entry named after the service title
        // and the PC list is empty. Otherwise an empty list becomes a fresh empty one and a
        // non-empty list is used as given; for example, no mobile games and two PC games give
        // mobile [] and the same two PC games.
        if (NXCollectionsUtil.isNullOrEmpty(mobileGameList) && NXCollectionsUtil.isNullOrEmpty(pcGameList)) {
            val overwatchServiceItem = NXPUserServiceInfo(NXToyCommonPreferenceController.getInstance().serviceTitle)
            mobileList.add(overwatchServiceItem)
            actualMobileGameList = mobileList
            actualPcGameList = pcList
        } else {
            actualMobileGameList = if (NXCollectionsUtil.isNullOrEmpty(mobileGameList)) mobileList else mobileGameList
            actualPcGameList = if (NXCollectionsUtil.isNullOrEmpty(pcGameList)) pcList else pcGameList
        }

        // Everything is set on the dialog before showDialog, so it opens fully populated.
        with(dialog) {
            setTitleText(alertInfo.title)
            setHeaderText(alertInfo.description)
            setHeaderWarningText(alertInfo.warningText)
            setUpdateIntervalText(alertInfo.updateIntervalText)
            setCurrentPlayingGamesText(alertInfo.currentPlayingGamesText)
            setFooterText(alertInfo.questionText, alertInfo.highlightedText)
            setMobilePlayList(actualMobileGameList)
            setPcPlayList(actualPcGameList)
            setPositiveButton(alertInfo.confirmButtonText) { callback.onClickPositiveButton() }
            setNegativeButton(alertInfo.cancelButtonText) { callback.onClickNegativeButton() }
            showDialog(activity, "NXPAccountDeletionAlertDialog")
        }
    }

    /**
     * Drives the Arena account migration dialog for a login result, storing a credential for the
     * duration and reporting through the success or failure lambda.
     */
    fun showArenaMigrationDialog(
        activity: Activity,
        result: NXToyResult,
        requestCode: Int,
        successCallback: () -> Unit,
        failCallback: (Int, String) -> Unit
    ) {
        // Any result other than ToyLoginResult is logged and dropped, and neither callback runs.
        if (result !is ToyLoginResult) {
            ToyLog.e(
                Authentication.AUTHENTICATION,
                "[LoginSelector] signInResult type is unexpected. resultClass:${result::class.java.name}"
            )
            return
        }

        val loginResult = result.result
        // Installs the login result's guid and token as the session credential for the migration
        // step; both dialog outcomes discard it before notifying the caller.
        NXToySessionManager.getInstance()
            .onUpdateCredential(
                NXPAuthRequestCredential(
                    loginResult.guid,
                    loginResult.token
                )
            )

        val prevGuid = loginResult.prevGuid
        val prevMemberId = loginResult.prevMemberId
        val prevMemberType = loginResult.prevMemberType
        val token = loginResult.token
        val providerDialog = NUIArenaAccountMigrationDialog.newInstance(
            activity, prevGuid, prevMemberId, prevMemberType, token, requestCode
        )

        providerDialog.callback = object : NUIArenaAccountMigrationDialog.Callback {
            override fun onComplete() {
                NXToySessionManager.getInstance().onDiscardCredential()
                successCallback.invoke()
            }

            override fun onFailure(errorCode: Int, errorMessage: String?) {
                NXToySessionManager.getInstance().onDiscardCredential()
                // A null error message is passed on as an empty string.
                failCallback.invoke(errorCode, errorMessage ?: "")
            }
        }

        providerDialog.showDialog(activity, "NUIArenaAccountMigrationDialog")
    }

    /**
     * Unlike the NMode variant, no email request is sent first; the change-password dialog opens
     * at once for the pending email.
     */
    fun showResetPasswordViewForSModeUser(activity: Activity, callback: (NUIError?) -> Unit) {
        val pendingAuthenticationInfo: NXPPendingAuthenticationInfo? =
            NXToySessionManager.getInstance().pendingAuthenticationInfo
        val emailId: String? = pendingAuthenticationInfo?.emailId

        if (pendingAuthenticationInfo == null || emailId.isNullOrEmpty()) {
            callback.invoke(
                NUIError(
                    NXToyErrorCode.PENDING_AUTH_NOT_FOUND.value,
                    "The pending credential is not found"
                )
            )
            return
        }

        val dialog =
            NXPArenaChangePasswordDialog.newInstance(
                activity,
                2,
                pendingAuthenticationInfo.emailId
            )
        dialog.setResultListener { resultCode, _, _ ->
            // 90201, 90203 결과 코드는 사용자 취소로 처리한다.
            if (resultCode == 90201 || resultCode == 90203) {
                callback.invoke(
                    NUIError(
                        AuthErrorCode.UserCancel.value,
                        NUILocaleManager.localizedContext(applicationContext)
                            .getString(R.string.npres_logincancel)
                    )
                )
            } else {
                callback.invoke(null) // success
            }
        }
        dialog.showDialog(activity, "NXPArenaChangePasswordDialog")
    }

    /**
     * Maps the success code to null and any other code to an NUIError with code, text and detail.
     * As a member extension it is usable only with NUIAuth in scope.
     */
    fun NXToyResult.toUiError(): NUIError? {
        return if (errorCode == AuthErrorCode.Success.value) {
            null
        } else {
            NUIError(errorCode, errorText, errorDetail)
        }
    }

    /**
     * verifyParentalIdentity reports through these methods; onFailure arrives only after the error
     * notice is dismissed.
     */
    interface VerifyParentalIdentityCallback {
        fun onSuccess(iivKey: String)
        fun onFailure(error: NUIError)
    }
}
