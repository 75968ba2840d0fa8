/*
 * Saves the current valid in-app-account session into the account cache, logging its userId first;
 * when the repository returns no valid session, nothing is logged or saved.
 */
package com.callalin.platform.ui.auth.inappaccount.domain.usecase

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.auth.inappaccount.domain.repository.AccountCacheRepository
import com.callalin.platform.ui.auth.inappaccount.domain.repository.SessionRepository

class SaveValidSessionUseCase(
    private val sessionRepository: SessionRepository,
    private val accountCacheRepository: AccountCacheRepository,
) {
    fun execute() {
        val session = sessionRepository.getValidSessionForInAppAccount() ?: return
        ToyLog.dd("cache:savedCurrentSession | userId=${session.userId}")
        accountCacheRepository.saveAccount(session)
    }
}
