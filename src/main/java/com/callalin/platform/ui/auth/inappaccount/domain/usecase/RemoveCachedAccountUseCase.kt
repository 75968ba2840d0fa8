/*
 * Removes a cached account only when it is not the signed-in user's; otherwise returns false
 * without touching the cache.
 */
package com.callalin.platform.ui.auth.inappaccount.domain.usecase

import com.callalin.core.session.NXToySession
import com.callalin.platform.ui.auth.inappaccount.domain.repository.AccountCacheRepository
import com.callalin.platform.ui.auth.inappaccount.domain.repository.SessionRepository

class RemoveCachedAccountUseCase(
    private val accountCacheRepository: AccountCacheRepository,
    private val sessionRepository: SessionRepository,
) {
    /**
     * [session]이 현재 로그인된 사용자일 경우 삭제하지 않음.
     * @return 삭제 성공 여부 (현재 유저 보호로 false)
     */
    fun execute(session: NXToySession, expireServerToken: Boolean = true): Boolean {
        val currentSession = sessionRepository.getCurrentSession()
        // With no current session the right side is null, so removal proceeds unless
        // session.userId is null too.
        if (session.userId == currentSession?.userId) return false
        return accountCacheRepository.removeAccount(session, expireServerToken)
    }
}
