/*
 * Shows the cached in-app accounts in a list and lets the user switch to one, delete one, or add a
 * new one through a login selector. On view creation the adapter is built first, then a
 * main-thread coroutine scope collects the view model's account-list and change-state flows, and
 * only then are accounts loaded. List states drive the progress indicator, the title and the
 * adapter rows, while change states end in a success dispatch or an error popup. Switching and
 * adding need a login view delegate from the parent dialog and do nothing without it. The session
 * picked for a switch is kept in a field so an expired-token error can later remove that account.
 */
package com.callalin.platform.ui.auth.inappaccount.presentation.fragment

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySession
import com.callalin.core_ktx.auth.NXPAuthProviderCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.NUIAuth
import com.callalin.platform.ui.auth.inappaccount.di.InAppAccountDependencies
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.CachedAccountsResult
import com.callalin.platform.ui.auth.inappaccount.presentation.adapter.NUIAccountListAdapter
import com.callalin.platform.ui.auth.inappaccount.presentation.adapter.NUIAccountListItem
import com.callalin.platform.ui.auth.inappaccount.presentation.dialog.NUIInAppAccountDialog
import com.callalin.platform.ui.auth.inappaccount.presentation.model.NUIAccountState
import com.callalin.platform.ui.auth.inappaccount.presentation.viewmodel.NUIInAppAccountViewModel
import com.callalin.platform.ui.auth.selector.login.NUILoginSelectDialog
import com.callalin.platform.ui.base.NUIFragment
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.databinding.NuiInappAccountListFragmentBinding
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.util.NUIThemeUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * In-App Account 목록 Fragment
 *
 * 인앱 계정 전환 기능을 제공합니다.
 */
class NUIInAppAccountFragment : NUIFragment() {
    /**
     * Created on first use; the view model built from it is then held for the fragment instance's
     * whole life, not just one view.
     */
    private val dependencies: InAppAccountDependencies by lazy {
        InAppAccountDependencies.getInstance()
    }
    /**
     * Outlives view recreation and is cleared only in onDestroy.
     */
    private val viewModel: NUIInAppAccountViewModel by lazy {
        dependencies.createViewModel()
    }

    /**
     * Assigned in setupRecyclerView, which onViewCreated runs before starting the collectors that
     * call submitList on it.
     */
    private lateinit var adapter: NUIAccountListAdapter
    private var binding: NuiInappAccountListFragmentBinding? = null
    /**
     * Exists only between onViewCreated and onDestroyView; cancelling it stops both flow
     * collectors together.
     */
    private var viewObservationScope: CoroutineScope? = null
    /**
     * Set just before a switch request and cleared on success or failure, so it names the account
     * whose switch is in flight.
     */
    private var selectedSessionForChange: NXToySession? = null

    /** 부모 Dialog를 가져옵니다. */
    private fun getParentDialog(): NUIInAppAccountDialog? {
        // Null when the fragment is hosted by anything else, in which case switching and adding
        // return early.
        return parentFragment as? NUIInAppAccountDialog
    }

    /** 계정 전환을 처리하고 결과를 반환합니다. */
    private fun completeAccountChange(session: NXToySession) {
        dispatchSuccessResult(session)
    }

    /** 뒤로가기 버튼을 숨깁니다. */
    private fun configureNavigation() {
        navigationController?.setBackButtonVisibility(View.INVISIBLE)
    }

    /** 계정 전환 오류를 처리합니다. */
    private fun handleAccountChangeFailure(error: NUIError) {
        ToyLog.dd("changeAccount:failed | code=${error.code}, message=${error.message}")

        // The finally block clears the pending session and resets the change state even if showing
        // the popup throws.
        try {
            // handleInvalidAuthError copies the pending session into a local before the finally
            // block nulls the field, so its confirm callback can still remove that account.
            if (error.code == AuthErrorCode.InvalidAuth.value) {
                handleInvalidAuthError()
            } else {
                // With code 100, a blank message gives "(100)" and "Failed" gives "Failed(100)".
                val messageToShow = if (error.message.isBlank()) {
                    "(${error.code})"
                } else {
                    "${error.message}(${error.code})"
                }
                showAccountErrorPopup(messageToShow)
            }
        } finally {
            selectedSessionForChange = null
            viewModel.resetChangeState()
        }
    }

    /** 계정 목록 상태를 처리합니다. */
    private fun handleAccountListState(state: NUIAccountState<CachedAccountsResult>) {
        val isLoading = state is NUIAccountState.Loading

        // Every non-loading state, including Idle, hides the progress indicator.
        if (!isLoading) progressController?.hideProgress()

        when (state) {
            is NUIAccountState.Loading -> progressController?.showProgress()
            is NUIAccountState.Success -> {
                updateNavigationTitle(state.data.count)
                adapter.submitList(state.data.items)
            }

            is NUIAccountState.Error -> {
                // On a load error the list still offers the add-account row, so the user is not
                // left with an empty screen.
                adapter.submitList(listOf(NUIAccountListItem.AddAccount(false)))
            }

            is NUIAccountState.Idle -> Unit
        }
    }

    /** 계정 추가 결과를 처리합니다. */
    private fun handleAddAccountResult(errorCode: Int, errorText: String?) {
        // This block code is forwarded as a failure, with a null text turned into an empty string;
        // any other non-success code is ignored without feedback.
        if (errorCode == AuthErrorCode.NsrrsCommonBlock.value) {
            dispatchFailureResult(errorCode, errorText ?: "")
            return
        }

        if (errorCode != AuthErrorCode.Success.value) return

        // After a successful login the new account is expected to be the current session; it is
        // saved before the success result goes out.
        val session = viewModel.getCurrentSession()
        if (session == null) {
            ToyLog.dd("addAccount:failed | reason=missingCurrentSession")
            return
        }

        ToyLog.dd("addAccount:completed | userId=${session.userId}")
        viewModel.saveValidSession()
        dispatchSuccessResult(session)
    }

    /** 계정 전환 상태를 처리합니다. */
    private fun handleChangeState(state: NUIAccountState<NXToySession>) {
        val isLoading = state is NUIAccountState.Loading

        if (!isLoading) progressController?.hideProgress()

        when (state) {
            is NUIAccountState.Loading -> progressController?.showProgress()
            is NUIAccountState.Success -> {
                selectedSessionForChange = null
                completeAccountChange(state.data)
            }

            is NUIAccountState.Error -> handleAccountChangeFailure(state.error)
            is NUIAccountState.Idle -> Unit
        }
    }

    /** 토큰 만료 오류를 처리합니다. */
    private fun handleInvalidAuthError() {
        // Read now because the caller's finally block nulls the field right after this method
        // returns.
        val session = selectedSessionForChange
        val errorMessage = NUILocaleManager
            .localizedContext(applicationContext)
            .getString(R.string.npres_cached_account_token_expired)

        // Confirming removes the expired account without expiring its server token; with no
        // pending session the popup just closes.
        showAccountErrorPopup(errorMessage) {
            if (session == null) return@showAccountErrorPopup

            ToyLog.dd("expiredAccount:removed | userId=${session.userId}")
            viewModel.removeAccount(session, expireServerToken = false)
        }
    }

    /** ViewModel의 상태를 관찰합니다. */
    private fun observeViewModel() {
        // Nothing is collected if the scope has not been created yet.
        val scope = viewObservationScope ?: return

        viewModel.accountListState
            .onEach(::handleAccountListState)
            .launchIn(scope)

        viewModel.changeState
            .onEach(::handleChangeState)
            .launchIn(scope)
    }

    /** 계정 선택을 처리합니다. */
    internal fun onAccountSelected(session: NXToySession) {
        // Picking the account that is already signed in is a no-op, matched by userId.
        if (session.userId == viewModel.getCurrentSession()?.userId) return

        val activity = activity ?: return
        // Without an attached activity or the parent's delegate the request is dropped before the
        // pending session is set.
        val delegate = getParentDialog()?.getLoginViewDelegate() ?: return

        ToyLog.dd("selectAccount:requested | userId=${session.userId}")
        // Stored before the request so a failure can find which account to remove.
        selectedSessionForChange = session
        viewModel.changeAccount(session, delegate, activity)
    }

    /** 계정 삭제를 처리합니다. */
    internal fun onDeleteAccountSelected(session: NXToySession) {
        // The current user cannot be deleted from the cache directly; confirming signs out
        // instead.
        val isCurrentUser = session.userId == viewModel.getCurrentSession()?.userId

        ToyLog.dd("deleteAccount:requested | userId=${session.userId}, currentUser=$isCurrentUser")

        if (isCurrentUser) {
            showSignOutConfirmationDialog { signOutCurrentUser() }
            return
        }

        showDeleteConfirmationDialog { viewModel.removeAccount(session) }
    }

    /** RecyclerView를 설정합니다. */
    private fun setupRecyclerView() {
        // The row callbacks route back into this fragment, and the view model's cache limit is
        // passed to the adapter.
        adapter = NUIAccountListAdapter(
            onAccountClick = ::onAccountSelected,
            onDeleteAccountClick = ::onDeleteAccountSelected,
            onAddAccountClick = ::showAddAccountSelector,
            maxCacheableCount = viewModel.getMaxCacheableCount(),
        )

        binding?.rvAccountList?.apply {
            layoutManager = LinearLayoutManager(applicationContext)
            // The qualifier is needed because inside apply a bare adapter means the RecyclerView's
            // own property.
            adapter = this@NUIInAppAccountFragment.adapter
        }
    }

    /** 계정 관련 오류 팝업을 표시합니다. */
    private fun showAccountErrorPopup(
        message: String,
        onConfirm: (() -> Unit)? = null,
    ) {
        // When the fragment is detached the popup is skipped, so onConfirm never runs.
        val activity = activity ?: return
        val localizedContext = NUILocaleManager.localizedContext(activity.applicationContext)

        NUIAlertDialog(activity).apply {
            setMessage(message)
            setPositiveButton(localizedContext.getString(R.string.confirm)) {
                onConfirm?.invoke()
            }
            show()
        }
    }

    /** 새 계정 추가를 위한 로그인 선택 Dialog를 표시합니다. */
    internal fun showAddAccountSelector() {
        val activity = activity ?: return
        val loginDelegate = getParentDialog()?.getLoginViewDelegate()

        if (loginDelegate == null) {
            ToyLog.dd("showAddAccountSelector:failed | reason=missingLoginViewDelegate")
            return
        }

        val preferenceController: NXToyCommonPreferenceController =
            NXToyCommonPreferenceController.getInstance()
        // A null list counts as empty, and only main provider types are offered.
        val allLoginTypes: List<Int> = preferenceController.getDefaultLoginTypeList().orEmpty()
        val defaultLoginTypes: List<Int> = allLoginTypes.filter { loginType ->
            NXPAuthProviderCode.isMainProviderType(loginType)
        }
        val lastLoginType: Int = NXToySessionManager.getInstance().authProviderCode
        // The flag is true only when the stored preference equals exactly 1.
        val isUninvitedLoginType: Boolean = preferenceController.useNexonCI == 1

        // Sign-in is routed through the delegate's changeAccount, and every result goes to
        // handleAddAccountResult.
        NUILoginSelectDialog
            .newInstance(
                activity = activity,
                useMembershipList = defaultLoginTypes,
                loginType = lastLoginType,
                useNexonCI = isUninvitedLoginType,
                loginViewDelegate = loginDelegate,
                resultListener = { result: NXToyResult ->
                    handleAddAccountResult(result.errorCode, result.errorText)
                },
                signInOverride = loginDelegate::changeAccount,
            )
            .showDialog(activity, "NUILoginSelectDialog")
    }

    /** 계정 삭제 확인 팝업을 표시합니다. */
    private fun showDeleteConfirmationDialog(onConfirm: () -> Unit) {
        val activity = activity ?: return
        val localizedContext = NUILocaleManager.localizedContext(activity.applicationContext)

        NUIAlertDialog(activity).apply {
            setMessage(localizedContext.getString(R.string.npres_cached_account_deletion_alert))
            setNegativeButton(localizedContext.getString(R.string.npres_cancel), null)
            setPositiveButton(localizedContext.getString(R.string.npres_delete)) {
                onConfirm()
            }
            show()
        }
    }

    /** 로그아웃 확인 팝업을 표시합니다. */
    private fun showSignOutConfirmationDialog(onConfirm: () -> Unit) {
        val activity = activity ?: return
        val localizedContext = NUILocaleManager.localizedContext(activity.applicationContext)

        NUIAlertDialog(activity).apply {
            setMessage(localizedContext.getString(R.string.npres_logout_question))
            setNegativeButton(localizedContext.getString(R.string.npres_cancel), null)
            setPositiveButton(localizedContext.getString(R.string.npres_logout)) {
                onConfirm()
            }
            show()
        }
    }

    /** 현재 사용자를 로그아웃합니다. */
    private fun signOutCurrentUser() {
        // The progress indicator stays up until the sign-out callback, which ignores its argument
        // and always dispatches success.
        progressController?.showProgress()

        NUIAuth.internalSignOut { _ ->
            progressController?.hideProgress()
            ToyLog.dd("signOutCurrentUser:completed")
            dispatchSuccessResult()
        }
    }

    /** 네비게이션 타이틀을 업데이트합니다. */
    private fun updateNavigationTitle(accountCount: Int) {
        val activity = activity ?: return
        val localizedContext = NUILocaleManager.localizedContext(this.applicationContext)

        // The string form is used to find the number in the formatted title, the Int form to
        // format it.
        val count = accountCount.toString()
        val count2 = accountCount
        val title = String.format(
            localizedContext.getString(
                R.string.npres_inapp_account_cache_count,
            ),
            count2,
        )

        val countTextColor = NUIThemeUtils.getAttributeData(
            activity,
            R.attr.toyColorInAppAccountCountText,
        )

        navigationController?.let {
            val styledTitle = SpannableString(title)
            // Only the first occurrence is colored: for 3 accounts, the first "3" in the title
            // gets the count color.
            val countIndex = title.indexOf(count)

            // If the formatted title does not contain the number, it is shown without color.
            if (countIndex >= 0) {
                styledTitle.setSpan(
                    ForegroundColorSpan(countTextColor),
                    countIndex,
                    countIndex + count.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }

            it.setNavigationTitle(styledTitle)
        }
    }

    // ========== Lifecycle ==========

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = NuiInappAccountListFragmentBinding.inflate(
            inflater,
            container,
            false
        )
        // binding was assigned on the line above, so this check cannot fail here.
        return requireNotNull(binding).root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs only on full destruction, so the view model keeps its state across view recreation.
        viewModel.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Collectors are stopped before the binding is released so no handler touches a dead view.
        viewObservationScope?.cancel()
        viewObservationScope = null
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureNavigation()
        setupRecyclerView()
        // Any leftover scope is cancelled first so collectors never double up; SupervisorJob keeps
        // one failing collector from cancelling the other, and Main.immediate runs handlers on the
        // main thread without an extra dispatch when already there.
        viewObservationScope?.cancel()
        viewObservationScope = CoroutineScope(
            SupervisorJob() + Dispatchers.Main.immediate
        )
        observeViewModel()
        // Called only after both collectors have been started.
        viewModel.loadAccounts()
    }

    companion object {
        /**
         * Takes no arguments, so nothing has to be restored from a bundle.
         */
        fun newInstance(): NUIInAppAccountFragment {
            return NUIInAppAccountFragment()
        }
    }
}
