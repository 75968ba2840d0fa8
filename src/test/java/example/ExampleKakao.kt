package example

import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.R
import com.kakaogame.KGSession
import org.robolectric.shadows.ShadowDialog
import standin.KakaoStandIn

/**
 * The example's Kakao job, for the Nexon account the example signs in on the stand-in server:
 * the player signs in on the Kakao stand-in, and the confirmations that open are confirmed.
 */
class ExampleKakao(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {
    private val account = host.account
    private val activity = host.activity

    /** [player] signs in on Kakao when asked; [friend], a Kakao friend of theirs, plays the game on an account linked to Kakao */
    fun prepare(player: String, friend: String) {
        ExampleSns(host, print).signIn()
        KGSession.logout {}
        KGSession.invitations.clear()
        KGSession.signInPlayer = player
        KGSession.friends[player] = listOf(friend)
        val npsn = host.server.auth.addAccount(NXToyLoginType.LoginTypeKakao.value, friend, name = friend).npsn
        host.server.kakao.links[npsn] = KakaoStandIn.Link(friend, friend)
    }

    /** runs [call], confirming each confirmation that opens, until it answers */
    fun <T> confirming(call: ((T) -> Unit) -> Unit): T? {
        var result: T? = null
        call { result = it }
        while (result == null && host.waitUntil(5) { result != null || ShadowDialog.getLatestDialog()?.isShowing == true }) {
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.run { findViewById<android.view.View>(R.id.btnPositive)?.performClick(); dismiss() }
        }
        return result
    }

    /**
     * Connects Kakao as [player], lists the friends and invites [friend], makes the guild chat
     * [guildKey] and posts [message] to it, then disconnects Kakao and tries the guild chat again.
     */
    fun run(player: String, friend: String, guildKey: String, message: String) {
        prepare(player, friend)
        print("getKakaoConnectionStatus", host.await<NXToyResult> { done -> account.getKakaoConnectionStatus(activity) { done(it) } })
        print("connectKakao", confirming<NXToyResult> { done -> account.connectKakao(activity, null, null, null, null) { done(it) } })
        print("getKakaoConnectionStatus", host.await<NXToyResult> { done -> account.getKakaoConnectionStatus(activity) { done(it) } })
        print("getKakaoFriends", host.await<NXToyResult> { done -> account.getKakaoFriends { done(it) } })
        print("sendKakaoInviteMessage", host.await<NXToyResult> { done -> account.sendKakaoInviteMessage(activity, friend, mapOf("sender" to player)) { done(it) } })
        print("invitations sent", KGSession.invitations)
        print("createKakaoGuildChat", confirming<NXToyResult> { done -> account.createKakaoGuildChat(activity, guildKey, "$guildKey chat", "", null, null, null, null) { done(it) } })
        print("sendKakaoGuildChatFeedMessage", host.await<NXToyResult> { done -> account.sendKakaoGuildChatFeedMessage(activity, guildKey, message, null, null) { done(it) } })
        print("guild chat messages", host.server.kakao.guildChats[guildKey]?.messages)
        print("disconnectKakao", confirming<NXToyResult> { done -> account.disconnectKakao(activity) { done(it) } })
        print("sendKakaoGuildChatFeedMessage", host.await<NXToyResult> { done -> account.sendKakaoGuildChatFeedMessage(activity, guildKey, message, null, null) { done(it) } })
    }
}
