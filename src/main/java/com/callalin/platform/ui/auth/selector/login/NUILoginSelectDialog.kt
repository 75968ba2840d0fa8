/*
 * Presents a picker of login providers, runs sign-in for the provider the user chooses, and
 * reports the outcome to a result listener before dismissing. newInstance puts the membership
 * list, former login type and logo flag in the arguments Bundle, and assigns the delegate,
 * listener and optional sign-in override directly on the instance. createView reads that Bundle to
 * build the view, and onResume starts sign-in at once when only one provider is offered. Button
 * clicks, the single-provider start and the migration retry go through signInWithProviderCode,
 * which shows progress and hides the selection layout. loginListener then either dispatches a
 * success or restores the layout and sends the error to handleSignInError.
 */
package com.callalin.platform.ui.auth.selector.login

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.stat.NXPNXLog
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.NUIAuth
import com.callalin.platform.ui.auth.ban.NXPBanUserHandler
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.auth.history.NXPLoginHistoryAlertType
import com.callalin.platform.ui.auth.history.NXPLoginHistoryDialog
import com.callalin.platform.ui.auth.selector.login.view.NUILoginSelectView
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.databinding.NuiLoginSelectViewLightBinding
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.util.NUILocaleManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult

/**
 * Acts as its own NUILoginButtonClickListener, so the view reports taps through onClick(tag). It
 * also supplies progressView for NUIProgressView, and the visible progress bar serves as the busy
 * flag checked by onClick and onBackPressed.
 */
internal class NUILoginSelectDialog : NUIDialogBase, NUIProgressView<NUIProgressBar>, NUILoginSelectView.NUILoginButtonClickListener {

    /**
     * createView sets this only when the membership list has exactly one entry. onResume runs it
     * once and then clears it, so the automatic sign-in does not repeat on later resumes.
     */
    private var immediatelySignInBlock: (() -> Unit)? = null
    /**
     * This flag also makes the skipped-popup codes and NsrrsBlockIdentityVerification dispatch the
     * result instead of leaving the picker open.
     */
    private var isSingleProviderProvided = false // 회원 유형이 하나뿐인 경우 - 에러 팝업 확인 시 결과 콜백을 전달한다.
    /**
     * It starts at 0 and is later passed to showArenaMigrationDialog as the provider whose sign-in
     * led to the migration error.
     */
    private var lastTriedProviderCode: Int = 0 // 마지막으로 로그인을 시도한 LoginType.

    // Views
    override val progressView: NUIProgressBar by lazy {
        // The bar fills its parent with MATCH_PARENT (-1) in both dimensions and starts hidden.
        // binding adds it to the root so it overlays the selection layout.
        NUIProgressBar(activity).apply { layoutParams = FrameLayout.LayoutParams(-1, -1);visibility = View.GONE }
    }

    /**
     * This is lazy, so the first access, normally in createView, inflates the layout with no
     * parent and appends the progress bar. The root is cast to NUILoginSelectView throughout, so
     * the layout's root must be of that type.
     */
    private val binding by lazy { NuiLoginSelectViewLightBinding.inflate(LayoutInflater.from(activity), null, false).apply { (root as ViewGroup).addView(progressView) } }

    /**
     * These lateinit fields are assigned only in newInstance, so the dialog must be created
     * through it before any sign-in or result path reads them.
     */
    private lateinit var loginViewDelegate: NUILoginViewDelegate
    private lateinit var resultListener: NUILegacyListener
    /**
     * When non-null, this replaces loginViewDelegate.loginWithType as the sign-in call. It
     * receives the activity, the provider code and loginListener, and it must invoke the listener
     * to end the attempt and hide progress.
     */
    private var signInOverride: ((Activity, Int, (NXToyResult) -> Unit) -> Unit)? = null

    constructor() : super()

    /**
     * Opens the login history dialog in AGREE mode. The listener is attached only outside the
     * GAMANIA environment.
     */
    private val loginHistoryClickListener = View.OnClickListener {
        NXPLoginHistoryDialog.newInstance(activity, NXPLoginHistoryAlertType.AGREE).showDialog(activity, "NPDialogBase")
    }

    /**
     * The link URL travels in the button's tag. A missing, non-String or empty tag makes the click
     * do nothing.
     */
    private val termsAndPrivacyPolicyLinkButtonClickListener = View.OnClickListener { button ->
        (button.tag as? String)?.takeIf { it.isNotEmpty() }?.let { webURL ->
            val title = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_auth_arena_terms_of_use_link)
            loginViewDelegate.showTermsAndPrivacyPolicyWeb(activity, webURL, title)
        }
    }

    /**
     * Receives the outcome of both provider sign-in and pending-authentication sign-in. Progress
     * is hidden first so that back presses and clicks work again, and handling then continues in a
     * coroutine on the main dispatcher.
     */
    private val loginListener: (NXToyResult) -> Unit = { result ->
        hideProgress()

        MainScope().launch {
            // On success, the result goes straight to resultListener and the dialog closes.
            if (result.errorCode == NXToyErrorCode.SUCCESS.code) {
                if (shouldSendNexonPlayNxLog) {
                    // NXPlay 로그인 성공 시 nxlog 를 전송한다.
                    val logParam = mapOf("targettoyserviceid" to NXPApplicationConfigManager.getInstance().serviceId)
                    NXPNXLog.sendNXLog("TOY_NXPlay_Login_Success", NXPJsonUtil.toJsonString(logParam))
                }
                dispatchSignInResult(result)
            }
            else {
                val parentActivity = activity
                val dialogView = view
                val loginSelectView = binding.root as? NUILoginSelectView

                // If the dialog has lost its activity or view, or if the root is not a
                // NUILoginSelectView, there is nothing to restore. The attempt then ends through
                // onBackPressed, which reports LOGIN_USER_CANCELED.
                if (parentActivity == null || dialogView == null || loginSelectView == null) {
                    onBackPressed()
                }
                else {
                    // This undoes what signInWithProviderCode hid, so the picker is usable again
                    // while the error is handled.
                    dialogView.visibility = View.VISIBLE
                    loginSelectView.setLoginSelectLayoutVisibility(View.VISIBLE)
                    handleSignInError(parentActivity, result)
                }
            }
        }
    }

    /**
     * The value is recomputed on each read from the arguments Bundle. It is true when the offered
     * memberships include LoginTypeNexonPlay, and it gates both log events.
     */
    private val shouldSendNexonPlayNxLog: Boolean
        get() {
            val membershipList = arguments.getIntegerArrayList(KEY_MEMBERSHIP_INFO) ?: emptyList()

            return membershipList.contains(NXToyLoginType.LoginTypeNexonPlay.value)
        }

    private fun showErrorPopup(activity: Activity, result: NXToyResult) {
        showErrorPopup(activity, result.errorCode, result.errorText)
    }

    /**
     * For NotVerifiedKrpcUser the message is shown as it is; otherwise the code is appended, so
     * message "Failed" with code 123 shows "Failed(123)". Confirming or cancelling the alert both
     * lead to handleSingleProvider with the original code and message.
     */
    private fun showErrorPopup(activity: Activity, errorCode: Int, errorMessage: String) {
        val msg = if(errorCode == AuthErrorCode.NotVerifiedKrpcUser.value) {
            errorMessage
        } else {
            "$errorMessage($errorCode)"
        }

        NUIAlertDialog(activity).apply {
            setMessage(msg)
            setPositiveButton(NUILocaleManager.localizedContext(this@NUILoginSelectDialog.applicationContext).getString(R.string.confirm)) { handleSingleProvider(errorCode, errorMessage) }
            setOnCancelListener { handleSingleProvider(errorCode, errorMessage) }
            show()
        }
    }

    /**
     * This is the only place resultListener is called. The listener runs before dismiss, so the
     * caller receives the result while the dialog is still attached.
     */
    private fun dispatchSignInResult(result: NXToyResult) {
        resultListener.onResult(result)
        dismiss()
    }
    
    /**
     * Offers a password reset. The cancel button has no listener, so it only closes the alert and
     * leaves the picker open. Only a non-null result from the reset flow is shown, through the
     * error popup.
     */
    private fun handleArenaPasswordResetError(activity: Activity) {
        NUIAlertDialog(activity).apply {
            setTitle(NUILocaleManager.localizedContext(this@NUILoginSelectDialog.applicationContext).getString(R.string.npres_auth_arena_password_reset_required_title)) // 비밀번호 재설정 필요
            setMessage(NUILocaleManager.localizedContext(this@NUILoginSelectDialog.applicationContext).getString(R.string.npres_auth_arena_password_reset_required_description))
            setPositiveButton(NUILocaleManager.localizedContext(this@NUILoginSelectDialog.applicationContext).getString(R.string.npres_auth_arena_password_reset_required_reset_password)) { // 비밀번호 재설정
                NUIAuth.showResetPasswordViewForSModeUser(activity) { result ->
                    result?.let { errorResult ->
                        showErrorPopup(activity, errorResult.code, errorResult.message)
                    }
                }
            }
            setNegativeButton(NUILocaleManager.localizedContext(this@NUILoginSelectDialog.applicationContext).getString(R.string.npres_auth_arena_password_reset_required_cancel), null) // 취소
            show()
        }
    }

    /**
     * Has the same shape as the password-reset alert, but the positive button starts
     * showResetPasswordViewForNModeUser instead.
     */
    private fun handleArenaReactivationError(activity: Activity) {
        NUIAlertDialog(activity).apply {
            setTitle(NUILocaleManager.localizedContext(this@NUILoginSelectDialog.applicationContext).getString(R.string.npres_auth_arena_reactivation_required_title)) // 재활성화 필요
            setMessage(NUILocaleManager.localizedContext(this@NUILoginSelectDialog.applicationContext).getString(R.string.npres_auth_arena_reactivation_required))
            setPositiveButton(NUILocaleManager.localizedContext(this@NUILoginSelectDialog.applicationContext).getString(R.string.npres_auth_arena_reactivation_required_reactivate)) { // 재활성화하기
                NUIAuth.showResetPasswordViewForNModeUser(activity) { result ->
                    result?.let { errorResult ->
                        showErrorPopup(activity, errorResult.code, errorResult.message)
                    }
                }
            }
            setNegativeButton(NUILocaleManager.localizedContext(this@NUILoginSelectDialog.applicationContext).getString(R.string.npres_auth_arena_reactivation_required_cancel), null) // 취소
            show()
        }
    }

    private fun handleSignInError(activity: Activity, toyResult: NXToyResult) {
        val errorCode = AuthErrorCode.convertIntErrorCodeToEnumErrorCode(toyResult.errorCode)!!

        // These codes show no popup. With a single provider there is no list to return to, so the
        // result is dispatched and the dialog is closed.
        if (shouldSkipErrorPopup(errorCode)) {
            ToyLog.dd("Skipped error popup. errorCode:${toyResult.errorCode}")
            // 단일 회원 유형만 제공된 경우 다이얼로그를 닫는다.
            if (isSingleProviderProvided) dispatchSignInResult(toyResult)
            return
        }

        // Pending-authentication codes restart sign-in from the stored state instead of showing
        // anything. Most other codes show a popup, and dismissing that popup in single-provider
        // mode dispatches the error.
        when (errorCode) {
            // 보류 중인 인증 정보로 로그인을 이어서 진행한다.
            AuthErrorCode.UsingNpsnUserNeedResolve,
            AuthErrorCode.WithdrawalProcessingByTheUser,
            AuthErrorCode.NeedAuth,
            AuthErrorCode.ArenaAuthNeedEmailVerification,
            AuthErrorCode.NeedToSwapWithCfToken,
            AuthErrorCode.NeedTurnstileVerification,
            AuthErrorCode.NeedToVerifyEmailForMSUWallet,
            AuthErrorCode.MintRocketAccountDeletionInProgress -> signInWithPendingAuthenticationInfo(activity)

            // 차단 에러
            AuthErrorCode.NsrrsBlockIdentityVerification -> {
                // The ban handler receives the result. With a single provider, the result is also
                // dispatched right away instead of waiting for any user action.
                showBannedUserPopup(activity, toyResult)
                if (isSingleProviderProvided) dispatchSignInResult(toyResult)
            }
            // This result is dispatched in every mode, so the dialog closes without a popup even
            // when several providers are offered.
            AuthErrorCode.NsrrsCommonBlock -> dispatchSignInResult(toyResult)

            // 아레나 계정 전환
            AuthErrorCode.NeedToCreateArenaAccount -> migrateLegacyToArenaAccount(toyResult)

            // 팝업만 표시할 에러
            AuthErrorCode.AuthBannedUser,
            AuthErrorCode.NeedChannelingAgree -> showErrorPopup(activity, toyResult)

            // These two alerts never call handleSingleProvider, so in single-provider mode the
            // dialog stays open after them.
            AuthErrorCode.ArenaAuthPasswordResetRequired -> handleArenaPasswordResetError(activity)
            AuthErrorCode.ArenaAuthReactivationRequired -> handleArenaReactivationError(activity)
            else -> showErrorPopup(activity, toyResult) // 그 외 에러는 에러 팝업을 표시한다.
        }
    }

    /**
     * This acts only in single-provider mode, where there is no list to go back to. The error is
     * wrapped in a ToyLoginResult with the Login request tag and dispatched, which closes the
     * dialog. With several providers nothing happens and the picker stays open.
     */
    private fun handleSingleProvider(errorCode: Int, errorMessage: String){
        if(isSingleProviderProvided){
            // result에 성공이 아닌 errorCode를 전달한다.
            val result = ToyLoginResult(errorCode, errorMessage, errorMessage, NXToyRequestTag.Login.value)
            dispatchSignInResult(result)
        }
    }

    /**
     * If the migration flow succeeds, sign-in is retried with LoginTypeNXArena. If it fails, the
     * error popup is shown, which in single-provider mode dispatches the error.
     */
    private fun migrateLegacyToArenaAccount(result: NXToyResult) {
        NUIAuth.showArenaMigrationDialog(
            activity,
            result,
            lastTriedProviderCode,
            {
                signInWithProviderCode(NXToyLoginType.LoginTypeNXArena.value)
            },
            { errorCode, errorMessage ->
                showErrorPopup(activity, errorCode, errorMessage)
            }
        )
    }

    /**
     * These two codes produce no popup at all.
     */
    private fun shouldSkipErrorPopup(errorCode: AuthErrorCode): Boolean =
        errorCode == AuthErrorCode.NoActionRequired || errorCode == AuthErrorCode.CanceledNexonPlayAppInstall

    private fun showBannedUserPopup(activity: Activity, result: NXToyResult) {
        NXPBanUserHandler(activity, null).onResult(result)
    }

    /**
     * 인증이 중단된 상태로부터 로그인을 지속 처리한다.
     *
     * @param activity 컨티뉴 인증이 진행될 activity (페이지)
     */
    private fun signInWithPendingAuthenticationInfo(activity: Activity) {
        // Shows progress without hiding the selection layout; loginListener sets that layout
        // visible afterwards in either case.
        showProgress()
        loginViewDelegate.signInWithPendingAuthenticationInfo(activity, loginListener)
    }

    private fun signInWithProviderCode(providerCode: Int) {
        // Invalid codes are logged and ignored before any UI change, so the picker stays usable
        // and lastTriedProviderCode keeps its previous value.
        if (!NXToyLoginType.isValidLoginType(providerCode)) {
            ToyLog.d(Authentication.AUTHENTICATION, "login type is invalid!! loginType:$providerCode")
            return
        }
        showProgress()
        ((binding.root as NUILoginSelectView).setLoginSelectLayoutVisibility(View.GONE))

        // The code is recorded before the sign-in call so that migrateLegacyToArenaAccount can
        // pass on the provider that failed.
        lastTriedProviderCode = providerCode

        // A supplied override takes precedence over the delegate, and both receive loginListener
        // as their completion callback.
        val signIn: (Activity, Int, (NXToyResult) -> Unit) -> Unit = signInOverride ?: { activity, loginType, listener ->
            loginViewDelegate.loginWithType(activity, loginType, listener)
        }

        signIn.invoke(activity, providerCode, loginListener)
    }

    /**
     * Reads the Bundle written by newInstance. A missing membership list becomes empty, and a
     * missing former login type reads as 0.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val arguments = arguments
        val membershipList = arguments.getIntegerArrayList(KEY_MEMBERSHIP_INFO) ?: emptyList()
        val formerLoginType = arguments.getInt(KEY_FORMER_LOGIN_TYPE)
        val environment: NXPAuthenticationEnvironment? = NXPService.getAuthenticationEnvironment()
        // GAMANIA never shows the logo and KRPC and TPA always do. Any other environment,
        // including null, uses the useNexonCI flag from the arguments, which defaults to true.
        val showServiceLogo = when (environment) {
            NXPAuthenticationEnvironment.GAMANIA -> false
            NXPAuthenticationEnvironment.KRPC, NXPAuthenticationEnvironment.TPA -> true
            else -> arguments.getBoolean(KEY_USE_NEXON_CI) // 그 외 환경은 전달받은 설정값을 따른다.
        }

        (binding.root as NUILoginSelectView).let { view ->
            if (showServiceLogo) {
                // The logo image takes the place of the title text.
                view.setTitleTextVisibility(View.GONE)
                view.setTitleImageVisibility(View.VISIBLE)
            } else {
                view.setTitleText(NUILocaleManager.localizedContext(applicationContext).getString(R.string.nplogin_login))
            }
            view.setDescriptionText(NUILocaleManager.localizedContext(applicationContext).getString(R.string.np_login_guide_msg))
            // 회원 유형 리스트를 설정한다.
            view.setMembershipList(membershipList)
            // 직전 로그인 타입을 설정한다.
            view.setFormerLoginType(formerLoginType)
            // view 가 동적으로 갱신되어야 하는 값들을 최신화 한다.
            view.updateMembershipUI(activity)

            // Terms and privacy links are attached only in the ARENA environment.
            if (NXPAuthenticationEnvironment.ARENA == environment) {
                view.setTermsAndPrivacyPolicy(termsAndPrivacyPolicyLinkButtonClickListener)
            }

            // 로그인 버튼 클릭 리스너 설정.
            view.setOnLoginButtonClickListener(this)
            // 닫기 버튼 클릭 시 로그인을 취소한다.
            view.setOnCloseButtonClickListener { onBackPressed() }

            // 게이머니아 환경에서는 로그인 기록 버튼을 숨긴다.
            if (NXPAuthenticationEnvironment.GAMANIA == environment) {
                view.setLoginHistoryButtonVisibility(View.GONE)
            } else {
                view.setLoginHistoryButtonVisibility(View.VISIBLE)
                // 설정에 따라 로그인 기록 버튼을 오른쪽에 정렬한다.
                if (NXPApplicationConfigManager.getInstance().loginHistoryButtonRightAlignEnabled) {
                    view.setLoginHistoryButtonToRight()
                }
                view.setOnHistoryRequestClickListener(loginHistoryClickListener)
            }

            // With exactly one provider, sign-in is deferred to onResume instead of starting here
            // during view creation.
            if (membershipList.size == 1) {
                isSingleProviderProvided = true
                immediatelySignInBlock = { signInWithProviderCode(membershipList[0]) }
            }
        }
        return binding.root
    }

    /**
     * A back press is ignored while a sign-in is in progress. Otherwise the cancel is reported as
     * LOGIN_USER_CANCELED, with the localized cancel message as both texts, before the base back
     * handling runs.
     */
    override fun onBackPressed() {
        if (isShowingProgress()) return
        val message = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_logincancel)
        val result = ToyLoginResult(
            NXToyErrorCode.LOGIN_USER_CANCELED.code,
            message,
            message,
            NXToyRequestTag.Login.value
        )

        dispatchSignInResult(result)
        super.onBackPressed()
    }

    // NUILoginButtonClickListener
    override fun onClick(tag: String) {
        // The visible progress bar marks a sign-in in flight, so a second tap cannot start a
        // parallel attempt.
        if (isShowingProgress()) {
            ToyLog.d(Authentication.AUTHENTICATION, "Another Login operation is in progress..")
            return
        }

        // The button tag carries the provider code as text. A non-numeric tag falls back to
        // LoginTypeNotLogined, so "12" gives 12 while "abc" gives the fallback value.
        val loginType = runCatching {
            tag.toInt()
        }.onFailure { exception ->
            ToyLog.d(Authentication.AUTHENTICATION, "tag is not number type. exception:$exception")
        }.getOrDefault(NXToyLoginType.LoginTypeNotLogined.value)

        // The selection event is logged only for valid codes and only when LoginTypeNexonPlay is
        // among the memberships. It is sent before sign-in starts.
        if (NXToyLoginType.isValidLoginType(loginType) && shouldSendNexonPlayNxLog) {
            val logParam = mapOf(
                "targettoyserviceid" to NXPApplicationConfigManager.getInstance().serviceId,
                "toyaccesstype" to "login",
                "memtype" to "$loginType"
            )
            NXPNXLog.sendNXLog("TOY_NXPlay_Login_AuthType_Select", NXPJsonUtil.toJsonString(logParam))
        }

        signInWithProviderCode(loginType)
    }

    /**
     * Refreshes the membership buttons for the new configuration without rebuilding the view.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (binding.root as NUILoginSelectView).updateMembershipUI(activity)
    }

    override fun onResume() {
        super.onResume()
        activity.window.setLocalFocus(true, true)
        // Runs the single-provider automatic sign-in at most once.
        immediatelySignInBlock?.let {
            it.invoke()
            immediatelySignInBlock = null
        }
    }

    /**
     * KEY_USE_NEXON_CI, KEY_MEMBERSHIP_INFO and KEY_FORMER_LOGIN_TYPE are the Bundle keys shared
     * by newInstance and createView.
     */
    companion object {
        const val TAG = "NUILoginSelectDialog"
        const val KEY_USE_NEXON_CI = "useNexonCI"
        const val KEY_MEMBERSHIP_INFO = "useMembershipInfo"
        const val KEY_FORMER_LOGIN_TYPE = "loginType"
        @JvmStatic
        fun newInstance(
            activity: Activity,
            useMembershipList: List<Int>,
            loginType: Int,
            useNexonCI: Boolean = true,
            // 로그인 동작을 대리하는 delegate.
            loginViewDelegate: NUILoginViewDelegate,
            // NXToyResult 의 형태로 전달된다.
            resultListener: NUILegacyListener,
            // 지정 시 기본 로그인 동작 대신 사용된다.
            signInOverride: ((Activity, Int, (NXToyResult) -> Unit) -> Unit)? = null
        ): NUILoginSelectDialog {
            // The list is copied into an ArrayList because putIntegerArrayList requires one. Later
            // changes to the caller's list therefore do not reach the dialog.
            val list = ArrayList(useMembershipList)
            val dialog = NUILoginSelectDialog().apply {
                arguments = Bundle().apply {
                    // Stores the default theme in the arguments under the "android:theme" key,
                    // alongside the keys read by createView.
                    putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
                    putBoolean(KEY_USE_NEXON_CI, useNexonCI)
                    putIntegerArrayList(KEY_MEMBERSHIP_INFO, list)
                    putInt(KEY_FORMER_LOGIN_TYPE, loginType)
                }
            }

            // 이벤트 콜백(대리자 패턴) 설정.
            dialog.loginViewDelegate = loginViewDelegate
            // These callbacks are set as fields rather than in the Bundle, so they are not part of
            // the stored arguments.
            dialog.resultListener = resultListener
            dialog.signInOverride = signInOverride
            return dialog
        }
    }
}
