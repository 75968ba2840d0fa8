/*
 * Switches to another account by checking it is not the current user, then installing the
 * session's user id and token as the request credential just long enough to fetch the terms list.
 * On success it returns the session to use, preferring a token-refreshed cached account, together
 * with whether any term still needs agreement. Problems come back as Result.failure instead of
 * being thrown.
 */
package com.callalin.platform.ui.auth.inappaccount.domain.usecase

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySession
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.auth.inappaccount.domain.model.InAppAccountError
import com.callalin.platform.ui.auth.inappaccount.domain.repository.AccountCacheRepository
import com.callalin.platform.ui.auth.inappaccount.domain.repository.CredentialRepository
import com.callalin.platform.ui.auth.inappaccount.domain.repository.SessionRepository
import com.callalin.platform.ui.auth.inappaccount.domain.repository.TermsRepository

internal class ChangeAccountUseCase(
    private val sessionRepository: SessionRepository,
    private val credentialRepository: CredentialRepository,
    private val accountCacheRepository: AccountCacheRepository,
    private val termsRepository: TermsRepository,
) {
    suspend fun execute(session: NXToySession): Result<AccountChangeResult> {
        val current = sessionRepository.getCurrentSession()
        // A null current session never causes a rejection, so switching also works when nobody is
        // signed in.
        if (current != null && current.userId == session.userId) {
            ToyLog.dd("changeAccount:rejected | reason=alreadyLoggedIn, userId=${session.userId}")
            return Result.failure(InAppAccountError.alreadyLoggedIn(session.userId))
        }

        val credential = NXPAuthRequestCredential(
            session.userId,
            session.nptoken,
        )
        // The credential must be set before getTermsList, which receives it. The finally block
        // removes it on every path, including the early return from the catch.
        credentialRepository.updateCredential(credential)
        val termsResult = try {
            termsRepository.getTermsList(credential)
        } catch (e: Throwable) {
            ToyLog.dd("changeAccount:failed | stage=getTermsList, message=${e.message}")
            // A Throwable from getTermsList becomes an unknown error here. A Result.failure
            // returned by the repository is not caught and passes through unchanged in the fold
            // below.
            return Result.failure(
                InAppAccountError.unknown(e.message ?: "Failed to get terms list", cause = e)
            )
        } finally {
            credentialRepository.discardCredential()
        }

        return termsResult.fold(
            onSuccess = { terms -> buildSuccessResult(session, terms) },
            onFailure = { error -> Result.failure(error) },
        )
    }

    private fun buildSuccessResult(originalSession: NXToySession, termsList: List<NXToyTerm>): Result<AccountChangeResult> {
        // A term whose isAgree is 0 counts as unagreed. For example, isAgree values [1, 0] give
        // NeedsTermsAgreement with the whole list, while [1, 1] or an empty list give Ready.
        val hasUnagreed = termsList.any { it.isAgree == TERMS_NONE }
        val session = accountCacheRepository.getTokenRefreshedAccount() ?: originalSession
        val state = if (hasUnagreed) AccountState.NeedsTermsAgreement(termsList) else AccountState.Ready
        return Result.success(AccountChangeResult(session, state))
    }

    companion object {
        private const val TERMS_NONE = 0
    }
}
