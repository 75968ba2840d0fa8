/*
 * Builds the list shown for choosing among cached accounts. It has one entry per cached session,
 * marked when it belongs to the current user, followed by a single add-account entry. The cached
 * count and the cache limit are returned alongside the list, and any exception becomes an unknown
 * error.
 */
package com.callalin.platform.ui.auth.inappaccount.domain.usecase

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.auth.inappaccount.domain.model.InAppAccountError
import com.callalin.platform.ui.auth.inappaccount.domain.repository.AccountCacheRepository
import com.callalin.platform.ui.auth.inappaccount.domain.repository.SessionRepository
import com.callalin.platform.ui.auth.inappaccount.presentation.adapter.NUIAccountListItem

internal class GetCachedAccountsUseCase(
    private val accountCacheRepository: AccountCacheRepository,
    private val sessionRepository: SessionRepository,
) {
    fun execute(): Result<CachedAccountsResult> = try {
        val accounts = accountCacheRepository.getCachedAccounts()
        val currentUserId = sessionRepository.getCurrentSession()?.userId
        // Adding is allowed only while the cached count is below the limit. For example, 2 of 3
        // enables it and 3 of 3 disables it.
        val canAdd = accountCacheRepository.getCachedCount() < accountCacheRepository.getMaxCacheableCount()

        val listItems = buildList {
            accounts.forEach { account ->
                val userId = account.userId ?: ""
                add(
                    NUIAccountListItem.Account(
                        session = account,
                        displayName = accountCacheRepository.getCachedAccountDisplayName(userId) ?: "",
                        email = accountCacheRepository.getCachedAccountDisplayEmail(userId) ?: "",
                        isCurrentAuthenticatedUser = account.userId == currentUserId,
                    )
                )
            }
            // The add-account entry is always appended last, even when adding is disabled, so the
            // list always has at least one item.
            add(NUIAccountListItem.AddAccount(canAdd))
        }

        Result.success(
            CachedAccountsResult(
                items = listItems,
                count = accounts.size,
                maxCacheableCount = accountCacheRepository.getMaxCacheableCount(),
            )
        )
    } catch (error: Exception) {
        ToyLog.dd("getCachedAccounts:failed | message=${error.message}")
        Result.failure(
            InAppAccountError.unknown(error.message ?: "Failed to get cached accounts", cause = error)
        )
    }
}
