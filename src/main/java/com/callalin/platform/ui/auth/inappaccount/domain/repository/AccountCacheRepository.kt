package com.callalin.platform.ui.auth.inappaccount.domain.repository

import com.callalin.core.session.NXToySession

/**
 * The cached in-app accounts: their sessions, display names and e-mails, and the cache's settings.
 */
interface AccountCacheRepository {
    fun getCachedAccount(guid: String): NXToySession?
    fun getCachedAccounts(): List<NXToySession>
    fun getCachedCount(): Int
    fun getMaxCacheableCount(): Int
    fun saveAccount(session: NXToySession)
    fun removeAccount(guid: String): Boolean

    /** removes [session]'s account, and signs its token out on the server when [expireServerToken] */
    fun removeAccount(session: NXToySession, expireServerToken: Boolean): Boolean
    fun removeAllAccounts()
    fun isCachedAccount(guid: String): Boolean
    fun getCachedAccountDisplayName(guid: String): String?
    fun getCachedAccountDisplayEmail(guid: String): String?
    fun setCachedAccountDisplayName(guid: String, displayName: String): Boolean
    fun isInAppLoginAutoCacheEnabled(): Boolean
    fun isAlreadyMigrated(): Boolean
    fun migrateCurrentUser(session: NXToySession)
    fun getTokenRefreshedAccount(): NXToySession?
}
