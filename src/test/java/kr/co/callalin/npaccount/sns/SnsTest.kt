/*
 * Robolectric tests cover the account layer's SNS calls: connecting LINE to a signed-in account,
 * listing connections and friends, and disconnecting. They also cover the refusals of a second
 * connect, of disconnecting NXCom and of a guest, plus the share sheet. Every SNS call goes
 * through call(), which awaits the callback and casts the result to NXPSnsResult. Connections are
 * compared as pairs of login type value and SNS id.
 */
package kr.co.callalin.npaccount.sns

import android.content.Intent
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import example.ExampleHost
import example.ExampleSns
import kr.co.callalin.npaccount.sns.result.NXPSnsResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SnsTest {
    private lateinit var host: ExampleHost
    private lateinit var sns: ExampleSns
    private val account get() = host.account
    private val activity get() = host.activity
    private val line = NXToyLoginType.LoginTypeLine.value

    @Before
    fun setUp() {
        host = ExampleHost()
        sns = ExampleSns(host) { _, _ -> }
    }

    @After
    fun tearDown() = host.close()

    /**
     * The cast throws if await returns null or another result class, so each call made through it
     * must answer with NXPSnsResult.
     */
    private fun call(call: ((NXToyResult) -> Unit) -> Unit) = host.await(call = call) as NXPSnsResult

    /**
     * Reduces the connection list to login type and SNS id pairs, so an empty list means nothing
     * is connected.
     */
    private fun connected() = call { done -> account.getSnsConnectionStatus(activity) { done(it) } }.result.snsList.map { it.snsType to it.snsId }

    @Test
    fun lineIsConnectedListedWithItsFriendsAndDisconnected() {
        sns.signIn()
        // The second LINE account "buddy" on the server is what getFriends later returns as the
        // only friend.
        host.server.auth.addAccount(line, "buddy", name = "buddy")
        assertEquals(0, sns.connectLine("me")!!.errorCode)
        assertEquals(listOf(line to "me"), connected())
        // getFriends is called with 10 and an empty string, and each friend is a map read by its
        // snsId key.
        assertEquals(listOf("buddy"), call { done -> account.getFriends(10, "") { done(it) } }.result.friends.map { it["snsId"] })

        assertEquals(0, call { done -> account.snsDisconnect(activity, line) { done(it) } }.errorCode)
        assertEquals(emptyList<Any>(), connected())
        // LINE's sign-out revoked the token its app gave
        assertTrue(host.waitUntil { host.server.auth.vendorTokens.values.none { it == "$line:me" } })
    }

    @Test
    fun connectingTwiceAndDisconnectingTheAccountsOwnProviderAreRefused() {
        sns.signIn()
        sns.connectLine("me")
        assertEquals(NXToyErrorCode.ALREADY_LOGIN.value, call { done -> account.snsConnect(activity, line) { done(it) } }.errorCode)
        val nxcom = NXToyLoginType.LoginTypeNXCom.value
        // Disconnecting the NXCom login type is refused as UNSUPPORTED, and the LINE connection
        // stays in place.
        assertEquals(NXToyErrorCode.UNSUPPORTED.value, call { done -> account.snsDisconnect(activity, nxcom) { done(it) } }.errorCode)
        assertEquals(listOf(line to "me"), connected())
    }

    @Test
    fun aGuestCannotConnect() {
        // Replaces the session with a guest session for user "7", using a token the server issues,
        // so no sign-in helper is needed.
        NXToySessionManager.getInstance().onUpdateUser(NXToySession("7", host.server.issueToken("7"), NXToyLoginType.LoginTypeGuest.value))
        assertEquals(NXToyErrorCode.SNS_DONT_CONNECT_WITH_GUEST.value, call { done -> account.snsConnect(activity, line) { done(it) } }.errorCode)
    }

    @Test
    fun shareOpensTheShareSheetWithTheContentAndTheGamesLink() {
        account.commonShare(activity, 0, "Join", "Play with me", "game://invite", null)
        // commonShare starts a chooser whose EXTRA_INTENT is the send intent, and that intent's
        // text joins the message and the link with a newline.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Play with me\ngame://invite", send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
