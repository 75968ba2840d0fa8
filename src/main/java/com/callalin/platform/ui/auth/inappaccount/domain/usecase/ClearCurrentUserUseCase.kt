/*
 * Signs out the current user only when that user's account is held in the account cache. With no
 * current session, or an uncached user, it does nothing beyond a log line. Nothing is returned, so
 * callers cannot tell whether the session was cleared.
 */
package com.callalin.platform.ui.auth.inappaccount.domain.usecase

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.auth.inappaccount.domain.repository.AccountCacheRepository
import com.callalin.platform.ui.auth.inappaccount.domain.repository.SessionRepository

internal class ClearCurrentUserUseCase(
    private val sessionRepository: SessionRepository,
    private val accountCacheRepository: AccountCacheRepository,
) {
    fun execute() {
        val current = sessionRepository.getCurrentSession() ?: return

        if (!accountCacheRepository.isCachedAccount(current.userId)) {
            ToyLog.dd("clearCurrentUser:skipped | reason=notCached, userId=${current.userId}")
            return
        }

        ToyLog.dd("clearCurrentUser:requested | userId=${current.userId}")
        sessionRepository.clearCurrentSession()
    }
}
