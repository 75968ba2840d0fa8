/*
 * Robolectric tests run the account layer's Kakao calls for connection, friends, invites and guild
 * chat against the host's server records. ExampleKakao prepares a player "me" with a friend
 * "buddy" before every test. Calls that raise a confirmation go through kakao.confirming instead
 * of host.await. The connection state is read back through getKakaoConnectionStatus, and posted
 * feed messages through the server's guildChats map.
 */
package kr.co.callalin.npaccount.sns

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.kakaogame.KGSession
import example.ExampleHost
import example.ExampleKakao
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult
import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KakaoTest {
    private lateinit var host: ExampleHost
    private lateinit var kakao: ExampleKakao
    private val account get() = host.account
    private val activity get() = host.activity

    @Before
    fun setUp() {
        host = ExampleHost()
        kakao = ExampleKakao(host) { _, _ -> }
        kakao.prepare("me", "buddy")
    }

    @After
    fun tearDown() = host.close()

    /**
     * Awaits the connection status and returns only isConnected, and a null result fails the test
     * at the !!.
     */
    private fun connected() = host.await<NXPKakaoConnectionStatusResult> { done -> account.getKakaoConnectionStatus(activity) { done(it) } }!!.result.isConnected

    /**
     * Posts to "guild-1" with both optional arguments null and returns only the error code, which
     * the tests expect to be 0 on success.
     */
    private fun feed(message: String) = host.await<NXToyResult> { done -> account.sendKakaoGuildChatFeedMessage(activity, "guild-1", message, null, null) { done(it) } }!!.errorCode

    @Test
    fun kakaoIsConnectedInvitesAFriendAndPostsToAGuildChat() {
        assertEquals(false, connected())
        assertEquals(0, kakao.confirming<NXToyResult> { done -> account.connectKakao(activity, null, null, null, null) { done(it) } }!!.errorCode)
        assertEquals(true, connected())
        val friends = host.await<NXPKakaoFriendsResult> { done -> account.getKakaoFriends { done(it) } }!!.result.friends
        assertEquals(listOf("buddy"), friends.map { it.playerId })
        assertEquals(0, host.await<NXToyResult> { done -> account.sendKakaoInviteMessage(activity, "buddy", emptyMap()) { done(it) } }!!.errorCode)
        // Each recorded invitation holds sender and receiver as its first two fields, here "me"
        // and "buddy".
        assertEquals(listOf("me" to "buddy"), KGSession.invitations.map { it.first to it.second })
        assertEquals(0, kakao.confirming<NXToyResult> { done -> account.createKakaoGuildChat(activity, "guild-1", "Guild", "", null, null, null, null) { done(it) } }!!.errorCode)
        assertEquals(0, feed("Raid at nine"))
        assertEquals(listOf("Raid at nine"), host.server.kakao.guildChats["guild-1"]!!.messages)
    }

    @Test
    fun guildChatIsRefusedWhenKakaoIsNotConnectedAndAfterDisconnect() {
        // The chat already exists on the server, so this test only joins it after connecting.
        host.server.kakao.guildChats["guild-1"] = standin.KakaoStandIn.GuildChat("buddy", "Guild", "")
        assertEquals(NXToyErrorCode.KAKAO_NOT_CONNECTED.value, feed("hello"))
        kakao.confirming<NXToyResult> { done -> account.connectKakao(activity, null, null, null, null) { done(it) } }
        assertEquals(0, kakao.confirming<NXToyResult> { done -> account.joinKakaoGuildChat(activity, "guild-1", "", null, null) { done(it) } }!!.errorCode)
        assertEquals(0, feed("hello"))
        assertEquals(0, kakao.confirming<NXToyResult> { done -> account.disconnectKakao(activity) { done(it) } }!!.errorCode)
        assertEquals(false, connected())
        // After disconnect the feed is refused again, and only "hello" reaches the chat, so
        // neither refused message is stored.
        assertEquals(NXToyErrorCode.KAKAO_NOT_CONNECTED.value, feed("again"))
        assertEquals(listOf("hello"), host.server.kakao.guildChats["guild-1"]!!.messages)
    }

    @Test
    fun aKakaoPlayerLinkedToAnotherAccountIsMovedHereAfterTheReconnectConfirmation() {
        // Links key "9999" to player "me" in advance. A successful connect removes that link, and
        // the player is then connected here.
        host.server.kakao.links["9999"] = standin.KakaoStandIn.Link("me", "me")
        assertEquals(false, connected())
        assertEquals(0, kakao.confirming<NXToyResult> { done -> account.connectKakao(activity, null, null, null, null) { done(it) } }!!.errorCode)
        assertEquals(null, host.server.kakao.links["9999"])
        assertEquals(true, connected())
    }
}
