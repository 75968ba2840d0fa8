/*
 * Implements the in-app account cache repository by passing each query and change straight to the
 * NXPInAppAccount store, with its own logic only in removal. Removing by guid looks the session up
 * first and reports whether one existed. Removing by session checks membership before deleting, so
 * it can decide whether to post a logoutSVC request. Removing all accounts reads the list before
 * clearing, so each former session can still have its server token expired. The class holds no
 * state of its own.
 */
package com.callalin.platform.ui.auth.inappaccount.data.repository

import com.callalin.core.auth.inappaccount.NXPInAppAccount
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySession
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.auth.inappaccount.domain.repository.AccountCacheRepository
import kr.co.callalin.npaccount.auth.request.NXToyLogoutSVCRequest

internal class AccountCacheRepositoryImpl : AccountCacheRepository {

    override fun getCachedAccount(guid: String): NXToySession? {
        return NXPInAppAccount.getCachedAccount(guid)
    }

    override fun getCachedAccounts(): List<NXToySession> {
        return NXPInAppAccount.getCachedAccountList()
    }

    override fun getCachedCount(): Int {
        return NXPInAppAccount.getCachedCount()
    }

    override fun getMaxCacheableCount(): Int {
        return NXPInAppAccount.maxCacheableCount()
    }

    override fun saveAccount(session: NXToySession) {
        NXPInAppAccount.saveInAppAccountCache(session)
    }

    override fun removeAccount(guid: String): Boolean {
        // When the guid is unknown, nothing is removed and false is returned; removeCachedAccount
        // is then called with the found session object, not the guid.
        val cachedSession = NXPInAppAccount.getCachedAccount(guid)
        return if (cachedSession != null) {
            NXPInAppAccount.removeCachedAccount(cachedSession)
            true
        } else {
            false
        }
    }

    override fun removeAccount(session: NXToySession, expireServerToken: Boolean): Boolean {
        // Check the cache before removing the session from it.
        val wasCached = NXPInAppAccount.isCachedAccount(session.userId)

        // Always remove from cache
        NXPInAppAccount.removeCachedAccount(session)
        // Only request logoutSVC if the session was actually in the cache
        if (wasCached && expireServerToken) {
            ToyLog.dd("logoutSvc:requested | userId=${session.userId}")
            requestLogoutSVC(session)
        }

        // The result reflects only cache membership before removal, whatever expireServerToken
        // was; an uncached session is still passed to removeCachedAccount.
        return wasCached
    }

    /**
     * Requests logoutSVC for the given session if it has an nptoken.
     */
    private fun requestLogoutSVC(session: NXToySession) {
        val nptoken = session.nptoken
        // A session with a null or empty nptoken has no server token to expire, so no request is
        // built for it.
        if (nptoken.isNullOrEmpty()) return

        val credential = NXPAuthRequestCredential(
            session.userId,
            session.nptoken
        )

        val logoutSVCRequest = NXToyLogoutSVCRequest(
            credential,
            null
        )

        // It is posted with a null callback, so the outcome is neither awaited nor reported, and
        // cache removal never depends on it.
        NXToyRequestPostman.getInstance().postRequest(logoutSVCRequest, null)
    }

    override fun removeAllAccounts() {
        // The list is read first so the sessions are still at hand for the logout requests after
        // the cache is emptied.
        val allSessions = NXPInAppAccount.getCachedAccountList()
        ToyLog.dd("removeAllAccounts:started | count=${allSessions.size}")
        NXPInAppAccount.removeAllCachedAccount()
        // Unlike single removal, there is no expireServerToken flag here: every former session
        // gets a logoutSVC attempt, except those without an nptoken.
        allSessions.forEach { session ->
            requestLogoutSVC(session)
        }
    }

    override fun isCachedAccount(guid: String): Boolean {
        return NXPInAppAccount.isCachedAccount(guid)
    }

    override fun getCachedAccountDisplayName(guid: String): String? {
        return NXPInAppAccount.getCachedAccountDisplayName(guid)
    }

    override fun getCachedAccountDisplayEmail(guid: String): String? {
        return NXPInAppAccount.getCachedAccountDisplayEmail(guid)
    }

    override fun setCachedAccountDisplayName(guid: String, displayName: String): Boolean {
        return NXPInAppAccount.setCachedAccountDisplayName(guid, displayName)
    }

    override fun isInAppLoginAutoCacheEnabled(): Boolean {
        return NXPInAppAccount.isInAppLoginAutoCacheEnabled()
    }

    override fun isAlreadyMigrated(): Boolean {
        return NXPInAppAccount.alreadyMigrated()
    }

    override fun migrateCurrentUser(session: NXToySession) {
        NXPInAppAccount.migrateInAppAccountCache(session)
    }

    override fun getTokenRefreshedAccount(): NXToySession? {
        return NXPInAppAccount.getTokenRefreshedAccount()
    }
}
