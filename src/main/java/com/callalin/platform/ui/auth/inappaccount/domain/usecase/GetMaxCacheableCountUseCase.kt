/*
 * Passes through the account cache repository's maximum cacheable account count, adding no bounds
 * check or fallback of its own.
 */
package com.callalin.platform.ui.auth.inappaccount.domain.usecase

import com.callalin.platform.ui.auth.inappaccount.domain.repository.AccountCacheRepository

class GetMaxCacheableCountUseCase(
    private val accountCacheRepository: AccountCacheRepository,
) {
    fun execute(): Int = accountCacheRepository.getMaxCacheableCount()
}
