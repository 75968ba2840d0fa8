/*
 * Completes an account switch in two stages. It first activates the chosen session, optionally
 * with a replacement access token, and caches the valid session that results. It then passes the
 * terms lists to the auth service's V2 policy update. A failure in the first stage returns at once
 * and skips the policy sync. Otherwise the activated session is the success value once the sync
 * succeeds. Errors from both stages are logged and returned as Result.failure.
 */
package com.callalin.platform.ui.auth.inappaccount.domain.usecase

import android.app.Activity
import com.callalin.core.session.NXToySession
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.auth.inappaccount.domain.model.InAppAccountError
import com.callalin.platform.ui.auth.inappaccount.domain.repository.AccountCacheRepository
import com.callalin.platform.ui.auth.inappaccount.domain.repository.SessionRepository
import com.callalin.platform.ui.auth.inappaccount.domain.service.AuthService

internal class FinalizeAccountChangeUseCase(
    private val activity: Activity,
    private val sessionRepository: SessionRepository,
    private val accountCacheRepository: AccountCacheRepository,
    private val authService: AuthService,
) {
    suspend fun execute(
        session: NXToySession,
        loginTermsList: List<NXToyTerm>? = null,
        newTermsList: List<NXToyTerm> = emptyList(),
        accessToken: String? = null,
    ): Result<NXToySession> {
        val activated = activateAndCacheSession(session, loginTermsList, accessToken)
            .fold(
                onSuccess = { it },
                onFailure = { return Result.failure(it) },
            )

        return syncV2Policy(
            finalSession = activated,
            loginTermsList = loginTermsList,
            newTermsList = newTermsList,
        )
    }

    private fun activateAndCacheSession(
        session: NXToySession,
        loginTermsList: List<NXToyTerm>?,
        accessToken: String?,
    ): Result<NXToySession> = try {
        // A null or empty accessToken keeps the given session; otherwise copyWith builds one
        // carrying the token. If that yields null, the !! throws and the catch below turns it into
        // sessionActivationFailed.
        val activationSession = (if (accessToken.isNullOrEmpty()) session else session.copyWith(accessToken))!!
        val termsToInit = loginTermsList ?: session.loginTermsList
        sessionRepository.activateSession(activationSession, termsToInit)
        // The session cached and returned is the one the repository reports after activation, not
        // the input session.
        val validSession = sessionRepository.getValidSessionForInAppAccount()
        if (validSession == null) {
            Result.failure(
                InAppAccountError.sessionActivationFailed("No valid session available after activation")
            )
        } else {
            accountCacheRepository.saveAccount(validSession)
            Result.success(validSession)
        }
    } catch (error: Exception) {
        ToyLog.dd("finalizeAccountChange:failed | stage=activateAndCacheSession, message=${error.message}")
        Result.failure(InAppAccountError.sessionActivationFailed(error.message ?: ""))
    }

    private suspend fun syncV2Policy(
        finalSession: NXToySession,
        loginTermsList: List<NXToyTerm>?,
        newTermsList: List<NXToyTerm>,
    ): Result<NXToySession> {
        // Terms on the activated session take precedence over the caller's loginTermsList, and an
        // empty list is sent when neither exists.
        val resolvedTermsList = finalSession.loginTermsList ?: loginTermsList ?: emptyList()
        return authService.updateV2Policy(activity, resolvedTermsList, newTermsList)
            .map { finalSession }
            .onFailure { error ->
            ToyLog.dd("finalizeAccountChange:failed | stage=syncV2Policy, message=${error.message}")
        }
    }
}
