package com.callalin.platform.ui.auth.inappaccount

import android.app.Activity
import com.callalin.core.auth.inappaccount.NXPInAppAccount
import com.callalin.core.auth.inappaccount.NXPInAppAccountObserver
import com.callalin.core.session.NXToySession
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.auth.NUIAuth
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.auth.inappaccount.di.InAppAccountDependencies
import com.callalin.platform.ui.auth.inappaccount.domain.model.InAppAccountError
import com.callalin.platform.ui.auth.inappaccount.domain.repository.AccountCacheRepository
import com.callalin.platform.ui.auth.inappaccount.domain.repository.SessionRepository
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.ClearCurrentUserUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.GetCurrentSessionUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.GetMaxCacheableCountUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.MigrateCurrentUserUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.RemoveCachedAccountUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.SaveValidSessionUseCase
import com.callalin.platform.ui.auth.inappaccount.presentation.dialog.NUIInAppAccountDialog
import com.callalin.platform.ui.model.NUIError
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Facade for the InApp Account feature in the native UI layer.
 *
 * This facade owns cache inspection, current session lookup, cache saving,
 * sign-out, and account change flow entry points.
 */
class NUIInAppAccount internal constructor(
    private val dependencies: InAppAccountDependencies = InAppAccountDependencies.getInstance(),
) {
    private val accountCacheRepository: AccountCacheRepository = dependencies.accountCacheRepository
    private val sessionRepository: SessionRepository = dependencies.sessionRepository
    private val getCurrentSessionUseCase: GetCurrentSessionUseCase = dependencies.createGetCurrentSessionUseCase()
    private val getMaxCacheableCountUseCase: GetMaxCacheableCountUseCase = dependencies.createGetMaxCacheableCountUseCase()
    private val removeCachedAccountUseCase: RemoveCachedAccountUseCase = dependencies.createRemoveCachedAccountUseCase()

    private val saveValidSessionUseCase: SaveValidSessionUseCase = dependencies.createSaveValidSessionUseCase()
    private val clearCurrentUserUseCase: ClearCurrentUserUseCase = dependencies.createClearCurrentUserUseCase()

    private val migrateCurrentUserUseCase: MigrateCurrentUserUseCase =
        dependencies.createMigrateCurrentUserUseCase()

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later account changes can
     * still launch. Dispatchers.Main runs the callbacks below on the main thread.
     */
    private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Returns the currently active session snapshot.
     */
    fun getCurrentSession() = getCurrentSessionUseCase.execute()

    /**
     * Returns the user id of the current session, or null when there is none.
     */
    fun getCurrentUserId() = getCurrentSession()?.userId

    /**
     * Returns the maximum number of accounts that can be kept in the local cache.
     */
    fun getMaxCacheableCount(): Int = getMaxCacheableCountUseCase.execute()

    /**
     * Returns the locally cached accounts.
     */
    val cachedAccountList: List<NXToySession> get() = accountCacheRepository.getCachedAccounts()

    /**
     * Returns whether the local cache can accept another account.
     */
    fun checkCacheable(): Boolean = accountCacheRepository.getCachedCount() < accountCacheRepository.getMaxCacheableCount()

    /**
     * Cancels the internal coroutine scope.
     */
    fun clear() {
        // After this, the scope is cancelled for good. Later changeInAppAccount calls never run
        // their block, so their callbacks are never invoked, and running flows are cancelled.
        mainScope.cancel()
    }

    /**
     * Clears the current runtime session.
     */
    fun clearCurrentUser() {
        clearCurrentUserUseCase.execute()
    }

    /**
     * Finishes the account-change flow after the signed-in session is ready.
     */
    internal fun completeAccountChange(
        session: NXToySession,
        callback: ChangeAccountCallback,
    ) {
        callback.onSuccess(session.toToyLoginResult())
    }

    /**
     * Returns one locally cached account by user id.
     */
    fun getCachedAccount(guid: String): NXToySession? = accountCacheRepository.getCachedAccount(guid)

    /**
     * Returns the display email for one locally cached account.
     */
    fun getCachedAccountDisplayEmail(guid: String): String? = accountCacheRepository.getCachedAccountDisplayEmail(guid)

    /**
     * Returns the display name for one locally cached account.
     */
    fun getCachedAccountDisplayName(guid: String): String? = accountCacheRepository.getCachedAccountDisplayName(guid)

    /**
     * Returns whether the account with the given user id is in the local cache.
     */
    fun isCachedAccount(guid: String): Boolean = accountCacheRepository.isCachedAccount(guid)

    /**
     * Migrate the current in-memory member session into the SDK-owned in-app account cache.
     */
    fun migrateCurrentUserToInAppAccountCache() {
        migrateCurrentUserUseCase.execute()
    }

    /**
     * Removes every locally cached account entry.
     */
    fun removeAllCachedAccounts() {
        ToyLog.dd("removeAllCachedAccounts:requested")
        accountCacheRepository.removeAllAccounts()
        // The cache is emptied first in every case. The OTP user session is signed out only when
        // memberSNForAutoSignIn is positive. Zero or negative leaves that session in place.
        sessionRepository.getOtpUserSession()?.let { accountOfOtpUserSession ->
            if (accountOfOtpUserSession.memberSNForAutoSignIn > 0) {
                // The sign-out completion only logs. Nothing here waits for it.
                NUIAuth.internalSignOut {
                    ToyLog.dd("CurrentSession signOut | userId=${accountOfOtpUserSession.userId}")
                }
            }
        }
    }

    /**
     * Removes one specific account from the local cache.
     */
    fun removeCachedAccount(cachedSession: NXToySession): Boolean {
        // Returns false when the use case finds no matching entry, which the log reports as
        // "notFound".
        val removed =
            removeCachedAccountUseCase.execute(
                session = cachedSession,
                expireServerToken = true,
            )
        ToyLog.dd("removeCachedAccount:${if (removed) "removed" else "notFound"} | userId=${cachedSession.userId}")
        return removed
    }

    /**
     * Registers an observer for InApp Account notifications.
     */
    fun addInAppAccountObserver(observer: NXPInAppAccountObserver) {
        NXPInAppAccount.addObserver(observer)
    }

    /**
     * Removes a previously registered observer.
     */
    fun removeInAppAccountObserver(observer: NXPInAppAccountObserver) {
        NXPInAppAccount.removeObserver(observer)
    }

    /**
     * Saves the provided session into the local cache.
     */
    fun saveInAppAccountCache(session: NXToySession) {
        ToyLog.dd("cache:saved | userId=${session.userId}")
        accountCacheRepository.saveAccount(session)
    }

    /**
     * Saves the current valid session into the local cache.
     */
    fun saveValidSessionForInAppAccountCache() {
        saveValidSessionUseCase.execute()
    }

    /**
     * Saves the current valid session into the local cache only when
     * InApp login auto-cache is enabled.
     *
     * When disabled, this method is a no-op.
     */
    fun saveValidSessionForInAppAccountCacheIfAutoCacheEnabled() {
        // When auto-cache is off, nothing is saved and no error is reported.
        if (!accountCacheRepository.isInAppLoginAutoCacheEnabled()) {
            ToyLog.dd("cache:saveValidSession:skipped | reason=autoCacheDisabled")
            return
        }
        saveValidSessionForInAppAccountCache()
    }

    /**
     * Saves the current user's local-only display name into the SDK-owned account cache.
     *
     * When auto-cache is disabled, the input is blank, or there is no current session,
     * the update is skipped.
     */
    fun setInAppAccountDisplayName(displayName: String): Boolean {
        // The checks run in a fixed order: auto-cache, blank input, then session. The first one
        // that fails returns false without touching the cache.
        if (!accountCacheRepository.isInAppLoginAutoCacheEnabled()) {
            ToyLog.dd("setDisplayName:skipped | reason=autoCacheDisabled")
            return false
        }

        // Surrounding whitespace is dropped, so "  Player 1 " is stored as "Player 1". Input that
        // is only whitespace trims to empty and is rejected.
        val normalizedDisplayName = displayName.trim()
        if (normalizedDisplayName.isBlank()) {
            ToyLog.dd("setDisplayName:skipped | reason=blankInput")
            return false
        }

        // A blank user id counts the same as having no session.
        val userId = getCurrentSessionUseCase.execute()?.userId?.takeIf { it.isNotBlank() }
        if (userId == null) {
            ToyLog.dd("setDisplayName:skipped | reason=missingSession")
            return false
        }

        // The repository decides the result. False is logged as "rejected" and returned unchanged.
        return accountCacheRepository
            .setCachedAccountDisplayName(
                guid = userId,
                displayName = normalizedDisplayName,
            ).also { updated ->
                ToyLog.dd("setDisplayName:${if (updated) "updated" else "rejected"} | userId=$userId")
            }
    }

    /**
     * Opens the InApp Account dialog and forwards its result to the callback.
     */
    fun showInAppAccountDialog(
        activity: Activity,
        loginDisplay: NUILoginViewDelegate,
        callbackListener: ChangeAccountCallback,
    ) {
        ToyLog.dd("showInAppAccountDialog:opened")
        // This runs before the dialog is created, so the current member session is moved into the
        // cache before the dialog opens.
        migrateCurrentUserToInAppAccountCache()

        val dialog =
            NUIInAppAccountDialog
                .newInstance(activity, loginDisplay)
                .apply {
                    setCallback(
                        object : NUIInAppAccountDialog.Callback {
                            // Dialog success is passed through unchanged. Only failures are logged
                            // here.
                            override fun onComplete(loginResult: ToyLoginResult) {
                                callbackListener.onSuccess(loginResult)
                            }

                            override fun onFailure(error: NUIError) {
                                ToyLog.dd("showInAppAccountDialog:failed | code=${error.code}, message=${error.message}")
                                callbackListener.onFailure(error)
                            }
                        })
                }
        dialog.showDialog(activity, "NUIInAppAccountDialog")
    }

    /**
     * Runs the account change flow for the given session and reports the result to the callback.
     */
    fun changeInAppAccount(
        activity: Activity,
        cacheInfo: NXToySession,
        loginDisplay: NUILoginViewDelegate,
        callback: ChangeAccountCallback,
    ) {
        ToyLog.dd("changeInAppAccount:started | userId=${cacheInfo.userId}")
        // A new flow use case is built on each call, bound to this activity and login delegate.
        val changeAccountFlowUseCase =
            dependencies.createChangeAccountFlowUseCase(
                loginViewDelegate = loginDisplay,
                activity = activity,
            )

        // If clear() has already run, this block never starts and the callback gets neither
        // success nor failure.
        mainScope.launch {
            changeAccountFlowUseCase
                .execute(cacheInfo)
                .onSuccess { result ->
                    ToyLog.dd("changeInAppAccount:completed | userId=${result.finalSession.userId}")
                    // Success reports finalSession from the flow result, not the session that was
                    // passed in.
                    completeAccountChange(
                        session = result.finalSession,
                        callback = callback,
                    )
                }.onFailure { throwable ->
                    val error = InAppAccountError.fromThrowable(throwable)
                    ToyLog.dd("changeInAppAccount:failed | code=${error.code}, message=${error.message}")
                    callback.onFailure(error)
                }
        }
    }

    /**
     * Handler that receives account switching completion or failure callbacks from the InApp Account dialog.
     */
    interface ChangeAccountCallback {
        /**
         * Called when the user selects a cached account or when the new login flow succeeds.
         */
        fun onSuccess(loginResult: ToyLoginResult)

        /**
         * Called when the account change fails.
         */
        fun onFailure(error: NUIError)
    }
}
