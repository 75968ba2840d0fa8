/*
 * Tests resolveAlreadyLoginedUser. With no refused sign-in it answers UNSUPPORTED. After the
 * server refused a guest for a ban, it sends that sign-in again and signs the guest in. The fields
 * are made at construction, so each test gets its own host, and initialize runs inside the test.
 */
package kr.co.callalin.npaccount.auth

import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import example.ExampleAuth
import example.ExampleHost
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import standin.AuthStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NPAccountResolveSignInTest {
    private val host = ExampleHost()
    private val auth = ExampleAuth(host) { _, _ -> }

    @After
    fun tearDown() = host.close()

    private fun resolve() = host.await<NXToyResult> { done -> host.account.resolveAlreadyLoginedUser(host.activity) { done(it) } }!!

    @Test
    fun theSignInTheServerRefusedIsSentAgainAndWithoutOneTheCallIsRefused() {
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
        val guid = (auth.login("Guest") as ToyLoginResult).result.guid
        // Signing out locally leaves no refused sign-in to resolve.
        NXToySessionManager.getInstance().onUpdateUser(null)
        assertEquals(NXToyErrorCode.UNSUPPORTED.value, resolve().errorCode)

        val guest = host.server.auth.accounts.values.first { it.loginType == AuthStandIn.GUEST }.apply { banned = true }
        // banned makes the Guest login fail with AuthBannedUser and no session; lifting the ban
        // before resolve lets the resent sign-in succeed.
        assertEquals(AuthErrorCode.AuthBannedUser.value, auth.login("Guest")!!.errorCode)
        assertNull(NXToySessionManager.getInstance().validSession)
        guest.banned = false
        val resolved = resolve() as ToyLoginResult
        assertEquals(0, resolved.errorCode)
        // The resolved sign-in carries the guid of the first login, and the session manager holds
        // it.
        assertEquals(guid, resolved.result.guid)
        assertEquals(guid, NXToySessionManager.getInstance().validSession.userId)
    }
}
