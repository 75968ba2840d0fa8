/*
 * Runs the account-change screen of the account menu dialog. createView wires up the membership
 * buttons, the back button, the terms links and the login history button. A tapped membership
 * starts a change-account request through the dialog's loginViewDelegate, and every outcome
 * returns through loginListener. On success it may show a confirmation alert before dispatchResult
 * notifies the listener and dismisses the dialog; on failure handleSignInError routes the error
 * code. Several error branches resume sign-in through the same loginListener, so one tap can run
 * several rounds, and createView must run first because it sets the lateinit fields every other
 * method reads.
 */
package com.callalin.platform.ui.auth.accountmenu.implement

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXPSignInResultType
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.stat.NXPNXLog
import com.callalin.platform.ui.R.id
import com.callalin.platform.ui.R.string
import com.callalin.platform.ui.auth.NUIAuth
import com.callalin.platform.ui.auth.accountmenu.NUIAccountMenuDialog
import com.callalin.platform.ui.auth.accountmenu.NUIAccountMenuDialog.AccountMenuInitialState
import com.callalin.platform.ui.auth.accountmenu.interfaces.NUIAccountMenuState
import com.callalin.platform.ui.auth.accountmenu.view.NUIAccountMenuChangeView
import com.callalin.platform.ui.auth.ban.NXPBanUserHandler
import com.callalin.platform.ui.auth.history.NXPLoginHistoryAlertType
import com.callalin.platform.ui.auth.history.NXPLoginHistoryDialog
import com.callalin.platform.ui.auth.ial.interfaces.NUIPrimaryPlatformChangeObserver
import com.callalin.platform.ui.auth.terms.NXPTermsManager
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.databinding.NuiAccountMenuChangeBinding
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.util.NUILocaleManager
import java.util.ArrayList
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult

/**
 * One NUIAccountMenuState implementation that NUIAccountMenuDialog swaps in and out through
 * changeState; every reference it needs is captured per instance in createView.
 */
internal class NUIAccountMenuChangeState : NUIAccountMenuState {
    /**
     * activity, accountMenuDialog and binding are lateinit and assigned only in createView, so any
     * method reached before it throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity
    private lateinit var accountMenuDialog: NUIAccountMenuDialog
    private lateinit var binding: NuiAccountMenuChangeBinding
    /**
     * A one-shot handler armed by onChangePrimaryPlatform; the else branch of handleSignInError
     * runs it for the next unclassified error and then clears it.
     */
    private var customSignInErrorHandler: ((NXToyResult) -> Unit)? = null
    /**
     * The login type of the most recent request, set in changeAccountWithProviderCode before the
     * request goes out; it stays 0 until the first attempt and is handed to the migration dialog.
     */
    private var lastTriedProviderCode: Int = 0
    /**
     * May be null, in which case dispatchResult skips notification but still dismisses the dialog.
     */
    private var listener: NUILegacyListener? = null
    /**
     * Every user-facing string is read from this locale-adjusted context rather than from the
     * activity.
     */
    private lateinit var localizedContext: Context
    /**
     * Overwritten at the end of createView from the "initialState" argument; it decides back
     * navigation, local credential deletion and whether the link-completion alert appears.
     */
    private var initialState: AccountMenuInitialState = AccountMenuInitialState.GENERAL_STATE


    /**
     * A ToyLoginResult whose type is Linked while not all terms are agreed gets its own alert that
     * ends in sign-out; every other result falls through to the code-and-message popup.
     */
    private fun showErrorPopup(signInResult: NXToyResult) {
        if (signInResult is ToyLoginResult) {
            val loginResult = signInResult.result

            //연동 완료 결과인데, 약관 동의상태가 비정상이면 종료시킨다
            val termsAgreed = loginResult.termsAgree
            if (NXPSignInResultType.Linked.value == loginResult.loginResultType &&
                !NXPTermsManager.getInstance().didCheckAllTerms(termsAgreed)
            ) {
                val dialog = NUIAlertDialog(activity)
                dialog.setMessage(
                    localizedContext.getString(string.npres_account_link_additional_terms_agreement_fail_message)
                )
                // Confirming and cancelling both sign out, so closing this alert in either way
                // ends with a logout result and a dismissed menu.
                dialog.setPositiveButton(localizedContext.getString(string.confirm)) { _ ->
                    internalSignOutAndDispatch()
                }
                dialog.setOnCancelListener { _: DialogInterface? ->
                    internalSignOutAndDispatch()

                }
                dialog.show()

                // Returning here keeps the generic popup from showing on top of the terms alert.
                return
            }
        }

        showErrorPopup(signInResult.errorCode, signInResult.errorText)
    }

    /**
     * Appends the code in parentheses unless it is NotVerifiedKrpcUser; for example, message
     * "Failed" with code 1234 becomes "Failed(1234)".
     */
    private fun showErrorPopup(errorCode: Int, errorMessage: String) {
        var message = errorMessage
        if (errorCode != AuthErrorCode.NotVerifiedKrpcUser.value) {
            message = "$message($errorCode)"
        }
        val dialog = NUIAlertDialog(activity)
        dialog.setMessage(message)
        // A null click handler only closes the alert; no result is dispatched, so the menu stays
        // open for another try.
        dialog.setPositiveButton(localizedContext.getString(string.confirm), null)
        dialog.show()
    }

    /**
     * The login type arrives as the clicked view's tag; a null tag is logged and the click is
     * ignored.
     */
    private fun changeAccount(tag: Any?) {
        if (tag == null) {
            ToyLog.e(Authentication.SHOW_ACCOUNT_MENU, "loginType Tag is null")
            return
        }
        val loginType = tag as Int
        // The stat log is sent only for valid login types, but the change request below runs
        // whether or not the type is valid.
        if (NXToyLoginType.isValidLoginType(loginType)) {
            // Only when the membership list contains the play login type is the selection logged,
            // together with the service id, the access type and the chosen type as text.
            if (getShouldSendNexonPlayNxLog()) {
                val param = mapOf(
                    "targettoyserviceid" to NXPApplicationConfigManager.getInstance().serviceId,
                    "toyaccesstype" to "accountsetting",
                    "memtype" to loginType.toString()
                )
                val jsonParam = NXPJsonUtil.toJsonString(param)
                NXPNXLog.sendNXLog("TOY_NXPlay_Login_AuthType_Select", jsonParam)
            }
        }
        changeAccountWithProviderCode(loginType)
    }

    /**
     * Progress is shown before the request and hidden as the first step of loginListener.
     * lastTriedProviderCode is stored first so that migrateLegacyToArenaAccount sees the provider
     * that failed.
     */
    private fun changeAccountWithProviderCode(loginType: Int) {
        accountMenuDialog.showProgress()
        lastTriedProviderCode = loginType
        accountMenuDialog.loginViewDelegate.changeAccount(activity, loginType, loginListener)
    }

    /**
     * Shared by changeAccountWithProviderCode and signInWithPendingAuthenticationInfo.
     * hideProgress runs straight away on the calling thread; the rest runs in a MainScope
     * coroutine, so the alerts are built on the main thread.
     */
    private val loginListener: (NXToyResult) -> Unit =
        { loginResult: NXToyResult ->
            accountMenuDialog.hideProgress()

            MainScope().launch {
                if (loginResult.errorCode == NXToyErrorCode.SUCCESS.code) {
                    // A successful result is cast straight to ToyLoginResult, because the
                    // result-type branching below reads its inner result.
                    val signInToyResult = loginResult as ToyLoginResult
                    // This has an effect only in PLAYNOW_STATE, and it happens before any alert,
                    // so the stored credential is gone even if the user never confirms.
                    deleteLocalCredential(activity)
                    if (getShouldSendNexonPlayNxLog()) {
                        val param = mapOf(
                            "targettoyserviceid" to NXPApplicationConfigManager.getInstance().serviceId
                        )
                        val jsonParam = NXPJsonUtil.toJsonString(param)
                        NXPNXLog.sendNXLog("TOY_NXPlay_Login_Success", jsonParam)
                    }

                    //activity를 사용할 수 없으면 팝업 없이 결과를 전달한다.
                    if (!isActivityAvailable(activity)) {
                        dispatchResult(signInToyResult)
                        return@launch
                    }

                    // Changed shows the change alert and Linked goes to the link alert, which
                    // appears only in PLAYNOW_STATE; any other type is dispatched right away.
                    val loginResultType = signInToyResult.result.loginResultType
                    if (loginResultType == NXPSignInResultType.Changed.value) {
                        showAccountChangeAlertDialog(signInToyResult)
                    } else if (loginResultType == NXPSignInResultType.Linked.value) {
                        showAccountLinkAlertDialog(signInToyResult)
                    } else {
                        dispatchResult(signInToyResult)
                    }
                } else {
                    handleSignInError(activity, loginResult)
                }
            }
        }

    private fun deleteLocalCredential(activity: Activity) {
        if (AccountMenuInitialState.PLAYNOW_STATE == initialState) {
            NUIAuth.deleteLocalCredential(activity.getApplicationContext())
        }
    }

    /**
     * The end point of every completed flow: success results, the sign-out paths and
     * NsrrsCommonBlock. Error popups that never reach it leave the menu open.
     */
    private fun dispatchResult(toyResult: NXToyResult) {
        if (listener != null) {
            listener!!.onResult(toyResult)
        }

        accountMenuDialog.loginViewDelegate
            .removePrimaryPlatformChangeObserver(NUIPrimaryPlatformChangeObserver(::onChangePrimaryPlatform))

        accountMenuDialog.dismiss()
    }

    /**
     * The "membershipList" argument is read on every call; a missing list becomes empty and yields
     * false.
     */
    private fun getShouldSendNexonPlayNxLog(): Boolean {
        val membershipList: List<Int> =
            accountMenuDialog.getArguments().getIntegerArrayList("membershipList") ?: emptyList()
        val shouldSendNexonPlayNxLog =
            membershipList.contains(NXToyLoginType.LoginTypeNexonPlay.value)
        return shouldSendNexonPlayNxLog
    }

    /**
     * The positive button opens the password reset view, whose error callback shows the code
     * popup; cancelling only closes the alert. No path here dispatches a result.
     */
    private fun handleArenaPasswordResetError(activity: Activity) {
        val alertDialog = NUIAlertDialog(activity)
        alertDialog.setTitle(localizedContext.getString(string.npres_auth_arena_password_reset_required_title))
        alertDialog.setMessage(localizedContext.getString(string.npres_auth_arena_password_reset_required_description))
        alertDialog.setPositiveButton(
            localizedContext.getString(string.npres_auth_arena_password_reset_required_reset_password)
        ) { _ ->
            NUIAuth.showResetPasswordViewForSModeUser(
                activity
            ) { error ->
                if (error != null) {
                    showErrorPopup(error.code, error.message)
                }
            }
        }
        alertDialog.setNegativeButton(
            localizedContext.getString(string.npres_auth_arena_password_reset_required_cancel),
            null
        )
        alertDialog.show()
    }

    /**
     * Built like handleArenaPasswordResetError, but the positive button opens the reset view for
     * the other user mode.
     */
    private fun handleArenaReactivationError(activity: Activity) {
        val alertDialog = NUIAlertDialog(activity)
        alertDialog.setTitle(localizedContext.getString(string.npres_auth_arena_reactivation_required_title))
        alertDialog.setMessage(localizedContext.getString(string.npres_auth_arena_reactivation_required))

        alertDialog.setPositiveButton(
            localizedContext.getString(string.npres_auth_arena_reactivation_required_reactivate)
        ) { _ ->
            NUIAuth.showResetPasswordViewForNModeUser(
                activity
            ) { error ->
                if (error != null) {
                    showErrorPopup(error.code, error.message)
                }
            }
        }

        alertDialog.setNegativeButton(
            localizedContext.getString(string.npres_auth_arena_reactivation_required_cancel),
            null
        )

        alertDialog.show()
    }

    /**
     * The integer code is first turned into an AuthErrorCode. Codes on the skip list end silently,
     * and the rest choose between resuming sign-in, a specialised alert, migration, direct
     * dispatch or a popup.
     */
    private fun handleSignInError(activity: Activity, toyResult: NXToyResult) {
        val authErrorCode = AuthErrorCode.convertIntErrorCodeToEnumErrorCode(
            toyResult.errorCode
        )!!
        // For skipped codes the progress is already hidden and the dialog stays open, so the user
        // can simply pick again.
        if (shouldSkipErrorPopup(authErrorCode)) {
            ToyLog.dd("Skipped error popup. errorCode:" + toyResult.errorCode)
            return
        }

        when (authErrorCode) {
            // These codes mean more authentication steps are pending. The resumed sign-in reports
            // back to loginListener and can reach this method again with a new code.
            AuthErrorCode.NeedAuth, AuthErrorCode.NeedToVerifyEmailForMSUWallet,
            AuthErrorCode.UsingNpsnUserNeedResolve, AuthErrorCode.WithdrawalProcessingByTheUser,
            AuthErrorCode.MintRocketAccountDeletionInProgress, AuthErrorCode.ArenaAuthNeedEmailVerification,
            AuthErrorCode.NeedToSwapWithCfToken, AuthErrorCode.NeedTurnstileVerification,
            AuthErrorCode.NeedToSelectPrimaryPlatformForAccountChange -> signInWithPendingAuthenticationInfo(
                activity
            )

            // The observer is registered before resuming, so that a primary platform change during
            // the pending flow can arm customSignInErrorHandler before the next result comes in.
            AuthErrorCode.NeedToSelectPrimaryPlatform, AuthErrorCode.NeedToSelectPrimaryPlatformWithoutGuid -> {
                // primary platform 변경을 감지하도록 옵저버를 등록한다.
                val nuiDialog = accountMenuDialog
                nuiDialog.loginViewDelegate
                    .addPrimaryPlatformChangeObserver(NUIPrimaryPlatformChangeObserver(::onChangePrimaryPlatform))
                signInWithPendingAuthenticationInfo(activity)
            }

            // NXPBanUserHandler gets a null listener here, and this state dispatches nothing
            // itself.
            AuthErrorCode.NsrrsBlockIdentityVerification ->
                // 정지 유저 팝업 노출
                showBannedUserPopup(activity, toyResult)

            // The error result goes straight to the listener, and the menu closes.
            AuthErrorCode.NsrrsCommonBlock ->
                // 별도 처리 없이 결과를 전달
                dispatchResult(toyResult)

            // Only a ToyLoginResult can be migrated; see migrateLegacyToArenaAccount.
            AuthErrorCode.NeedToCreateArenaAccount ->
                // 레거시 멤버십을 아레나 계정으로 전환
                migrateLegacyToArenaAccount(toyResult)

            // Going through the NXToyResult overload means a Linked result without full terms
            // agreement still gets the sign-out alert.
            AuthErrorCode.AuthBannedUser, AuthErrorCode.NeedChannelingAgree -> showErrorPopup(toyResult)
            AuthErrorCode.ArenaAuthPasswordResetRequired -> handleArenaPasswordResetError(activity)
            AuthErrorCode.ArenaAuthReactivationRequired -> handleArenaReactivationError(activity)

            else ->
                if (customSignInErrorHandler != null) {
                    // The armed handler takes the place of the generic popup for exactly one
                    // error.
                    customSignInErrorHandler!!.invoke(
                        toyResult
                    )
                    // Cleared after use, so later unclassified errors go back to the generic
                    // popup.
                    customSignInErrorHandler = null
                } else showErrorPopup(toyResult)
        }
    }

    /**
     * After the internal sign-out completes, a synthetic result is delivered with the success
     * code, empty texts and the Logout tag, so the listener sees a logout rather than an error.
     */
    private fun internalSignOutAndDispatch() {
        NUIAuth.internalSignOut { _ ->
            dispatchResult(
                NXToyResult(
                    AuthErrorCode.Success.value,
                    "",
                    "",
                    NXToyRequestTag.Logout.value
                )
            )
        }
    }

    /**
     * Returns false for null, and otherwise true only while the activity is neither finishing nor
     * destroyed.
     */
    private fun isActivityAvailable(activity: Activity?): Boolean {
        if (activity == null) {
            return false
        }

        val isAvailable = !activity.isFinishing && !activity.isDestroyed
        return isAvailable
    }

    private fun migrateLegacyToArenaAccount(signInResult: NXToyResult) {
        // An unexpected result type is logged and dropped, which leaves the menu open.
        if (signInResult !is ToyLoginResult) {
            ToyLog.e(
                Authentication.SHOW_ACCOUNT_MENU,
                "[AccountMenuSelector] signInResult type is unexpected. resultClass:" + signInResult.javaClass.getName()
            )
            return
        }

        // On success the dialog callback starts a new change request with the NXArena login type,
        // which also updates lastTriedProviderCode; on failure it shows the code popup.
        NUIAuth.showArenaMigrationDialog(
            activity,
            signInResult,
            lastTriedProviderCode,
            { changeAccountWithProviderCode(NXToyLoginType.LoginTypeNXArena.value) },
            { errorCode, errorMessage ->
                showErrorPopup(errorCode, errorMessage)
            })
    }

    /**
     * PLAYNOW_STATE and GAMANIA_STATE each return to their own state; GENERAL_STATE and any other
     * value return to NUIAccountMenuInitialState.
     */
    private fun onBackButtonPressed(dialog: NUIAccountMenuDialog) {
        when (initialState) {
            AccountMenuInitialState.PLAYNOW_STATE -> {
                dialog.changeState(NUIAccountMenuPlayNowState())
            }

            AccountMenuInitialState.GAMANIA_STATE -> {
                dialog.changeState(NUIAccountMenuGamaniaState())
            }

            else -> {
                dialog.changeState(NUIAccountMenuInitialState())
            }
        }
    }

    /**
     * Starts no sign-in itself. It only arms customSignInErrorHandler so that the next
     * unclassified error shows a retry message and then signs out, whether the user confirms or
     * cancels.
     */
    private fun onChangePrimaryPlatform(primaryPlatformType: String) {
        this.customSignInErrorHandler = { signInResult: NXToyResult ->
            ToyLog.e(
                Authentication.AUTHENTICATION,
                "primaryPlatform did changed. but signIn failed. errorCode:" + signInResult.errorCode + " errorMessage:" + signInResult.errorText
            )
            val dialog = NUIAlertDialog(activity)
            dialog.setMessage(localizedContext.getString(string.npres_login_retry_message))
            dialog.setPositiveButton(localizedContext.getString(string.confirm)) { _ ->
                internalSignOutAndDispatch()
            }
            dialog.setOnCancelListener { _: DialogInterface? ->
                internalSignOutAndDispatch()
            }
            dialog.show()
        }
    }

    private fun showBannedUserPopup(activity: Activity, toyResult: NXToyResult) {
        NXPBanUserHandler(activity, null as NUILegacyListener?).onResult(toyResult)
    }

    /**
     * Progress is shown again because loginListener hides it at the start of every round.
     */
    private fun signInWithPendingAuthenticationInfo(activity: Activity) {
        accountMenuDialog.showProgress()
        accountMenuDialog.loginViewDelegate
            .signInWithPendingAuthenticationInfo(activity, loginListener)
    }

    /**
     * The codes listed here end the flow with neither a popup nor a dispatch.
     */
    private fun shouldSkipErrorPopup(authErrorCode: AuthErrorCode): Boolean {
        return when (authErrorCode) {
            AuthErrorCode.NoActionRequired, AuthErrorCode.CanceledNexonPlayAppInstall ->
                true

            else -> false
        }
    }

    /**
     * Confirming and cancelling both dispatch the same result, so the change reaches the listener
     * however the alert is closed.
     */
    private fun showAccountChangeAlertDialog(toyResult: NXToyResult) {
        val confirm: String = localizedContext.getString(string.confirm)
        val dialog = NUIAlertDialog(activity)
        dialog.setMessage(localizedContext.getString(string.npres_account_menu_desc_login_success))
        dialog.setPositiveButton(confirm) { _ ->
            dispatchResult(
                toyResult
            )
        }
        dialog.setOnCancelListener { _: DialogInterface? ->
            dispatchResult(
                toyResult
            )
        }
        dialog.show()
    }

    /**
     * Outside PLAYNOW_STATE a linked result is dispatched without any alert.
     */
    private fun showAccountLinkAlertDialog(toyResult: NXToyResult) {
        if (AccountMenuInitialState.PLAYNOW_STATE == initialState) {
            val close = localizedContext.getString(string.confirm)
            val message = localizedContext.getString(string.npres_nexon_account_link_completion_msg)
            val dialog = NUIAlertDialog(activity)
            dialog.setMessage(message)
            dialog.setPositiveButton(close) { _ ->
                dispatchResult(
                    toyResult
                )
            }
            dialog.setOnCancelListener { _: DialogInterface? ->
                dispatchResult(
                    toyResult
                )
            }
            dialog.show()
        } else {
            dispatchResult(toyResult)
        }
    }


    @SuppressLint("InflateParams")
    override fun createView(dialog: NUIAccountMenuDialog): View {
        accountMenuDialog = dialog
        activity = accountMenuDialog.activity
        listener = accountMenuDialog.getToyResultListener()

        val session = NXToySessionManager.getInstance().session
        // The session type serves as the account description shown on the view.
        val accountDescription = session.type
        this.localizedContext =
            NUILocaleManager.localizedContext(activity.getApplicationContext())

        binding = NuiAccountMenuChangeBinding.inflate(
            dialog.getSupportLayoutInflater(),
            null,
            false
        )

        val arguments = accountMenuDialog.getArguments()
        val environment = NXPService.authenticationEnvironment

        // KRPC and TPA always count as client authentication and GAMANIA never does; any other
        // environment reads "useNexonCI" from the arguments, defaulting to false.
        val isClientAuthentication = when (environment) {
            NXPAuthenticationEnvironment.KRPC,
            NXPAuthenticationEnvironment.TPA -> true

            NXPAuthenticationEnvironment.GAMANIA -> false

            else -> arguments.getBoolean("useNexonCI", false)
        }
        // A missing list becomes an empty ArrayList, so the removal and the view setup still run.
        val membershipList = arguments.getIntegerArrayList(
            "membershipList"
        ) ?: ArrayList()
        // 빈펀은 노출하지 않음
        membershipList.remove(NXToyLoginType.LoginTypeBeanfun.value)
        // Bundle.getInt yields 0 when "loginType" is absent; the value is passed to the view as
        // the former login type.
        val loginType = arguments.getInt("loginType")
        val accountMenuChangeView =
            binding.root as NUIAccountMenuChangeView

        accountMenuChangeView.setAccountDescription(accountDescription)
        accountMenuChangeView.setMembershipList(membershipList)
        accountMenuChangeView.setFormerLoginType(loginType)
        accountMenuChangeView.updateMembershipUI(activity)
        // A single listener serves the whole view: the backBtn id navigates back, and any other
        // view is treated as a membership button carrying its login type in its tag.
        accountMenuChangeView.setOnClickListener { view ->
            if (view.getId() == id.backBtn) {
                onBackButtonPressed(dialog)
            } else {
                changeAccount(view.getTag())
            }
        }
        // Only client authentication sets the title image visible; otherwise its visibility is
        // left as the layout defines it.
        if (isClientAuthentication) {
            accountMenuChangeView.setTitleImageVisibility(View.VISIBLE)
        }
        // Terms and privacy links are wired only in the ARENA environment, through
        // onLinkButtonClickListener.
        if (NXPAuthenticationEnvironment.ARENA == environment) {
            accountMenuChangeView.setTermsAndPrivacyPolicy(onLinkButtonClickListener)
        }

        // GAMANIA hides the login history button; everywhere else it is shown, can be
        // right-aligned by configuration, and opens the history dialog with type AGREE.
        if (NXPAuthenticationEnvironment.GAMANIA == environment) {
            accountMenuChangeView.setLoginHistoryButtonVisibility(View.GONE)
        } else {
            accountMenuChangeView.setLoginHistoryButtonVisibility(View.VISIBLE)
            // HistoryButton을 우측 정렬로 설정
            if (NXPApplicationConfigManager.getInstance().loginHistoryButtonRightAlignEnabled) {
                accountMenuChangeView.setLoginHistoryButtonToRight()
            }

            accountMenuChangeView.setLoginHistoryClickListener { view ->
                val fragment = NXPLoginHistoryDialog.newInstance(
                    activity,
                    NXPLoginHistoryAlertType.AGREE
                )
                fragment.showDialog(activity, "NPDialogBase")
            }
        }

        // Read last, but it still takes effect before any click can reach the handlers that depend
        // on initialState.
        val initialStateStr = arguments.getString("initialState")
        initialState = AccountMenuInitialState.fromString(initialStateStr)

        return binding.root
    }


    /**
     * The system back key takes the same route as the on-screen back button.
     */
    override fun onBackPressed(dialog: NUIAccountMenuDialog) {
        onBackButtonPressed(dialog)
    }

    /**
     * Rebuilds the membership buttons with the new context; it needs the binding that createView
     * creates.
     */
    fun onConfigurationChanged(newContext: Context) {
        val accountMenuChangeView =
            binding.root as NUIAccountMenuChangeView
        accountMenuChangeView.updateMembershipUI(newContext)
    }

    /**
     * Forwards the close handler to the view, so it too must be called after createView.
     */
    override fun setCloseButtonClickListener(listener: View.OnClickListener) {
        val accountMenuView = binding.getRoot() as NUIAccountMenuChangeView
        accountMenuView.setCloseButtonClickListener(listener)
    }


    /**
     * The URL comes from the clicked view's tag; a tag that is not a String, or an empty one, is
     * ignored. Otherwise the page opens in the web view with a localized title.
     */
    private val onLinkButtonClickListener = View.OnClickListener { view ->
        val url = if (view.getTag() is String) view.getTag() as String else ""
        if (url.isEmpty()) return@OnClickListener
        val title: String = localizedContext.getString(string.npres_auth_arena_terms_of_use_link)
        accountMenuDialog.loginViewDelegate.showTermsAndPrivacyPolicyWeb(
            activity, url, title
        )
    }
}
