/*
 * Robolectric tests of NXPInAppAccount's cache of signed-in sessions. Each test signs accounts in
 * against host.server, saves the valid session into the cache and checks the cached list by
 * mapping each entry's userId back to the server account's id. setUp nulls a private static
 * observer field by reflection before initialize and empties the cache after it, so no test sees
 * another's entries.
 */
package kr.co.callalin.npaccount.auth

import com.callalin.core.auth.inappaccount.NXPInAppAccount
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import example.ExampleAuth
import example.ExampleHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InAppAccountCacheTest {
    private lateinit var host: ExampleHost

    @Before
    fun setUp() {
        host = ExampleHost()
        // A test before may have put a new session manager in place: the cache observes this one.
        NXPInAppAccount::class.java.getDeclaredField("toySessionObserver").apply { isAccessible = true }.set(null, null)
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
        NXPInAppAccount.removeAllCachedAccount()
    }

    @After
    fun tearDown() = host.close()

    /** signs [id] in and caches its session, as the in-app account list does after a sign-in */
    private fun signInAndCache(id: String) {
        // The account with login type 11 is added only when its 11:id key is missing, so signing
        // the same id in twice reuses one account.
        host.server.auth.accounts["11:$id"] ?: host.server.auth.addAccount(11, id, "secret1", id)
        ExampleAuth(host) { _, _ -> }.nxLogin(id, "secret1")
        // validSession!! fails the test at once if the sign-in left no session.
        NXPInAppAccount.saveInAppAccountCache(NXToySessionManager.getInstance().validSession!!)
    }

    /**
     * Maps each cached userId, in cache order, to the id of the first server account with that
     * npsn; an unmatched userId makes first throw NoSuchElementException.
     */
    private fun cachedIds() = NXPInAppAccount.getCachedAccountList().map { host.server.auth.accounts.values.first { a -> a.npsn == it.userId }.id }

    @Test
    fun theCacheKeepsTheConfiguredCountLatestFirst() {
        listOf("a@example.com", "b@example.com", "c@example.com", "d@example.com").forEach { signInAndCache(it) }
        // Five sign-ins of four ids against a cap of 3: the expected list puts a first, then c and
        // b, and leaves out d.
        signInAndCache("a@example.com")

        assertEquals(3, NXPInAppAccount.maxCacheableCount())
        assertEquals(listOf("a@example.com", "c@example.com", "b@example.com"), cachedIds())
    }

    @Test
    fun anEndedSessionDropsItsAccountButClearingForASwitchKeepsIt() {
        signInAndCache("a@example.com")
        signInAndCache("b@example.com")
        // clearCurrentSession, as done for a switch, keeps both entries with the latest first.
        NXPInAppAccount.clearCurrentSession()
        assertEquals(listOf("b@example.com", "a@example.com"), cachedIds())

        signInAndCache("b@example.com")
        // the session ends (a sign-out, an expired token)
        NXToySessionManager.getInstance().onUpdateUser(null)

        assertEquals(listOf("a@example.com"), cachedIds())
    }

    @Test
    fun aCustomDisplayNameWinsAndLeavesWithItsAccount() {
        signInAndCache("a@example.com")
        val guid = NXToySessionManager.getInstance().validSession!!.userId
        NXPInAppAccount.setCachedAccountDisplayName(guid, "Main")

        assertEquals("Main", NXPInAppAccount.getCachedAccountDisplayName(guid))
        NXPInAppAccount.removeCachedAccount(NXPInAppAccount.getCachedAccount(guid)!!)
        // Removing the cached account also forgets its display name, so the lookup by the same
        // guid gives null.
        assertEquals(null, NXPInAppAccount.getCachedAccountDisplayName(guid))
    }
}
