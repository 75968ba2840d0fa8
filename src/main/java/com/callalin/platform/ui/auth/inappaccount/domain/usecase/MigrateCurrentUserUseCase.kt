/*
 * Copies the current signed-in user's session into the account cache, but does nothing when the
 * cache reports migration already done, when no valid in-app-account session exists, or when that
 * session is a guest login.
 */
package com.callalin.platform.ui.auth.inappaccount.domain.usecase

import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.auth.inappaccount.domain.repository.AccountCacheRepository
import com.callalin.platform.ui.auth.inappaccount.domain.repository.SessionRepository

class MigrateCurrentUserUseCase(
    private val sessionRepository: SessionRepository,
    private val accountCacheRepository: AccountCacheRepository,
) {
    fun execute() {
        // Checked first, so a finished migration skips the session lookup entirely.
        if (accountCacheRepository.isAlreadyMigrated()) return
        val session = sessionRepository.getValidSessionForInAppAccount() ?: return
        if (session.type == NXToyLoginType.LoginTypeGuest.value) return
        ToyLog.dd("migrateCurrentUser:started | userId=${session.userId}")
        accountCacheRepository.migrateCurrentUser(session)
    }
}
