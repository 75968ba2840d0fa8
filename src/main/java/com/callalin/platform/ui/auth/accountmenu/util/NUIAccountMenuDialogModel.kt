/*
 * Runs the account-switch flow behind an account menu dialog and reports the outcome through two
 * observable fields. requestSignIn records the current session's login type and the requested one,
 * then asks loginViewDelegate to change account. Every callback goes through handleSignInResult,
 * which clears isLoading and either publishes a ToyLoginResult to loginResult, sometimes after a
 * confirmation dialog, or sends the error to handleSignInError. Errors there lead to a retry with
 * pending authentication info, an error popup, ban handling, a migration dialog or a forced
 * sign-out. loginViewDelegate must be assigned before any sign-in call.
 */
package com.callalin.platform.ui.auth.accountmenu.util

import android.app.Activity
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXPSignInResultType
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.NUIAuth
import com.callalin.platform.ui.auth.ban.NXPBanUserHandler
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.auth.terms.NXPTermsManager
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult

class NUIAccountMenuDialogModel {

    /**
     * Reading this lateinit property before it is assigned throws
     * UninitializedPropertyAccessException, so requestSignIn and the pending-info retry both
     * depend on it.
     */
    lateinit var loginViewDelegate: NUILoginViewDelegate

    /**
     * Set to true when a request or sign-out starts, and set back to false in handleSignInResult
     * and in the sign-out callback.
     */
    val isLoading: ObservableBoolean = ObservableBoolean(false)
    /**
     * Observers receive successful login results, results for the common block error, and the
     * logout result built in internalSignOutAndDispatch.
     */
    val loginResult: ObservableField<ToyLoginResult> = ObservableField()
    /**
     * The session's login type captured in requestSignIn before switching. Later it decides
     * credential deletion, the link dialog, guest id cleanup and the resolving-error branch.
     */
    private var initialProviderCode = NXToyLoginType.LoginTypeNotLogined.value
    /**
     * The login type value last passed to requestSignIn. It is handed to the migration dialog and
     * checked before the guest id is deleted.
     */
    private var lastTriedProviderCode = NXToyLoginType.LoginTypeNotLogined.value

    private fun showErrorPopup(activity: Activity, result: NXToyResult) {
        val context = NUILocaleManager.localizedContext(
            activity.applicationContext
        )

        if (result is ToyLoginResult) {
            val authLoginResult = result.result
            val isAgreedOnTerms = authLoginResult.termsAgree
            // This is true only when the result type equals Linked and didCheckAllTerms returns
            // false. A Linked result without full agreement gets the terms dialog, while a Changed
            // result skips straight to the generic popup.
            val requiredToAgreedOnTerms = !(
                    NXPSignInResultType.Linked.value != authLoginResult.loginResultType || NXPTermsManager.getInstance()
                        .didCheckAllTerms(isAgreedOnTerms)
                    )

            if (requiredToAgreedOnTerms) {
                val message =
                    context.getString(R.string.npres_account_link_additional_terms_agreement_fail_message)
                val buttonLabel = context.getString(R.string.confirm)
                val alertDialog = NUIAlertDialog(activity)
                alertDialog.setMessage(message)
                // Confirming and cancelling both sign out, so any way of closing this dialog ends
                // with a logout result being dispatched.
                alertDialog.setPositiveButton(buttonLabel) {
                    internalSignOutAndDispatch()
                }
                alertDialog.setOnCancelListener {
                    internalSignOutAndDispatch()
                }
                alertDialog.show()
                return
            }
        }
        // Results that are not ToyLoginResult, and linked results with every term agreed, fall
        // through to the generic popup.
        val errorCode = result.errorCode
        val errorMessage = result.errorText
        showErrorPopup(activity, errorCode, errorMessage)
    }

    private fun showErrorPopup(activity: Activity, errorCode: Int, errorMessage: String) {
        // For example, errorMessage "Failed" with code 100 becomes "Failed(100)".
        val message = "$errorMessage($errorCode)"
        val buttonLabel = NUILocaleManager.localizedContext(
            activity.applicationContext
        ).getString(R.string.confirm)

        val alertDialog = NUIAlertDialog(activity)
        alertDialog.setMessage(message)
        // The button only closes the dialog. loginResult is left unchanged, so observers get no
        // outcome from this path.
        alertDialog.setPositiveButton(buttonLabel) { }
        alertDialog.show()
    }

    private fun handleNeedResolvingError(activity: Activity) {
        // Only when the authentication environment matches this constant and the session was a
        // guest before switching is the conflict shown as a message. Every other case retries with
        // the pending authentication info.
        if (NXPAuthenticationEnvironment.GAMANIA == NXPService.getAuthenticationEnvironment() && NXToyLoginType.LoginTypeGuest.value == initialProviderCode) {
            val context = NUILocaleManager.localizedContext(
                activity.applicationContext
            )

            val errorTxt = "${context.getString(R.string.npres_beanfun_account_already_exist_game_data)}\n${context.getString(R.string.npres_link_another_beanfun_account)}"
            val buttonLabel = context.getString(R.string.confirm)

            val alertDialog = NUIAlertDialog(activity)
            alertDialog.setMessage(errorTxt)
            alertDialog.setPositiveButton(buttonLabel) {
            }
            alertDialog.show()
            return
        }
        signInWithPendingAuthenticationInfo(activity)
    }

    private fun handleSignInError(activity: Activity, result: NXToyResult) {
        val errorCode = result.errorCode
        // Integer codes are mapped to AuthErrorCode, and any code without a specific branch gets
        // the generic error popup.
        when (AuthErrorCode.convertIntErrorCodeToEnumErrorCode(errorCode)) {
            AuthErrorCode.UsingNpsnUserNeedResolve -> {
                handleNeedResolvingError(activity)
            }

            AuthErrorCode.WithdrawalProcessingByTheUser,
            AuthErrorCode.NeedAuth -> {
                signInWithPendingAuthenticationInfo(activity)
            }

            AuthErrorCode.NsrrsBlockIdentityVerification -> {
                showBannedUserPopup(activity, result)
            }
            AuthErrorCode.NsrrsCommonBlock -> {
                // The blocked result is published to observers directly instead of being shown as
                // a popup. The cast needs result to be a ToyLoginResult or null.
                loginResult.set(result as ToyLoginResult?)
            }
            AuthErrorCode.NeedToCreateArenaAccount -> {
                migrateLegacyToArenaAccount(activity, result)
            }
            AuthErrorCode.AuthBannedUser,
            AuthErrorCode.NeedChannelingAgree -> {
                showErrorPopup(activity, result)
            }
            else -> {
                showErrorPopup(activity, result)
            }
        }
    }

    private fun handleSignInResult(activity: Activity, result: NXToyResult) {
        // Loading is cleared first on every path. The retry and migration paths set it to true
        // again when they start a new request.
        isLoading.set(false)

        // Success needs both the SUCCESS code and a ToyLoginResult. A success code on any other
        // result type is treated as an error.
        if (NXToyErrorCode.SUCCESS.value == result.errorCode && result is ToyLoginResult) {
            // A PlayNow session that switched successfully has its local credential deleted,
            // whatever the new result type is.
            if (NXToyLoginType.LoginTypePlayNow.value == initialProviderCode) {
                NUIAuth.deleteLocalCredential(activity.applicationContext)
            }

            val loginResultType = result.result.loginResultType

            if (loginResultType == NXPSignInResultType.Changed.value) {
                showAccountChangeAlertDialog(activity, result)
            } else if (loginResultType == NXPSignInResultType.Linked.value) {
                if (NXToyLoginType.LoginTypePlayNow.value == initialProviderCode) {
                    showAccountLinkAlertDialog(activity, result)
                } else {
                    // A guest session that linked through this login type no longer needs its
                    // stored guest user id.
                    if (NXToyLoginType.LoginTypeBeanfun.value == lastTriedProviderCode && NXToyLoginType.LoginTypeGuest.value == initialProviderCode) {
                        NUIAuth.deleteGuestUserId()
                    }
                    loginResult.set(result)
                }
            } else {
                loginResult.set(result)
            }
        } else {
            handleSignInError(activity, result)
        }
    }

    private fun internalSignOutAndDispatch() {
        isLoading.set(true)

        // The callback's argument is ignored, so observers always see a successful logout.
        NUIAuth.internalSignOut {
            // 결과와 관계없이 무조건 로그아웃 되었다고 판단합니다.
            isLoading.set(false)
            // Success code, empty strings and the Logout request tag let observers tell this
            // result apart from a sign-in result.
            loginResult.set(
                ToyLoginResult(
                    AuthErrorCode.Success.value,
                    "",
                    "",
                    NXToyRequestTag.Logout.value
                )
            )
        }
    }

    fun requestSignIn(activity: Activity, loginType: NXToyLoginType) {
        isLoading.set(true)

        // The type is read before changeAccount runs, so it still holds the login type from before
        // the switch.
        initialProviderCode = NXToySessionManager.getInstance().session.type
        lastTriedProviderCode = loginType.value

        loginViewDelegate.changeAccount(activity, loginType.value) { result ->
            handleSignInResult(activity, result)
        }
    }

    private fun signInWithPendingAuthenticationInfo(activity: Activity) {
        isLoading.set(true)

        loginViewDelegate.signInWithPendingAuthenticationInfo(activity) { result ->
            handleSignInResult(activity, result)
        }
    }

    private fun migrateLegacyToArenaAccount(activity: Activity, result: NXToyResult) {
        // The positive choice calls requestSignIn again with the NXArena type, which captures
        // initialProviderCode anew. The negative choice shows the code and message supplied by the
        // dialog.
        NUIAuth.showArenaMigrationDialog(activity, result, lastTriedProviderCode, positiveBlock = {
            requestSignIn(activity, NXToyLoginType.LoginTypeNXArena)
        }, negativeBlock = { errorCode, errorMessage ->
            showErrorPopup(activity, errorCode, errorMessage)
        })
    }

    private fun showBannedUserPopup(activity: Activity, result: NXToyResult) {
        // The handler receives null as its second argument, and the result is passed straight to
        // onResult.
        val banUserHandler = NXPBanUserHandler(activity, null)
        banUserHandler.onResult(result)
    }

    /**
     * loginResult is published only after the user confirms or cancels, so observers wait until
     * the dialog closes.
     */
    private fun showAccountChangeAlertDialog(activity: Activity, result: ToyLoginResult) {
        val context = NUILocaleManager.localizedContext(activity.applicationContext)
        val message = context.getString(R.string.npres_account_menu_desc_login_success)
        val buttonLabel = context.getString(R.string.confirm)

        val alertDialog = NUIAlertDialog(activity)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton(buttonLabel) {
            loginResult.set(result)
        }
        alertDialog.setOnCancelListener {
            loginResult.set(result)
        }
        alertDialog.show()
    }

    /**
     * Used only for a Linked result from a PlayNow session, and like the change dialog it
     * publishes the result on either way of closing.
     */
    private fun showAccountLinkAlertDialog(activity: Activity, result: ToyLoginResult) {
        val context = NUILocaleManager.localizedContext(activity.applicationContext)
        val message =
            context.getString(R.string.npres_nexon_account_link_completion_msg)
        val buttonLabel = context.getString(R.string.confirm)

        val alertDialog = NUIAlertDialog(activity)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton(buttonLabel) {
            loginResult.set(result)
        }
        alertDialog.setOnCancelListener {
            loginResult.set(result)
        }
        alertDialog.show()
    }
}
