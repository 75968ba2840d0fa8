package standin

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The stand-in server's Kakao part: the Kakao player linked to each account, and the guild
 * chats, with their owner, members and the messages posted to them.
 */
class KakaoStandIn(private val server: PlatformStandInServer) {
    class Link(val kakaoId: String, val memberKey: String)

    class GuildChat(val owner: String, var name: String, var imageUrl: String) {
        val members: MutableSet<String> = ConcurrentHashMap.newKeySet<String>().apply { add(owner) }
        val messages: MutableList<String> = mutableListOf()
    }

    /** the Kakao player linked to each account, by npsn */
    val links: MutableMap<String, Link> = ConcurrentHashMap()

    /** the guild chats, by guild key */
    val guildChats: MutableMap<String, GuildChat> = ConcurrentHashMap()

    private fun error(code: Int, text: String) = JSONObject(mapOf("errorCode" to code, "errorText" to text, "errorDetail" to text)).toString()

    private fun npsnOfKakao(kakaoId: String) = links.entries.firstOrNull { it.value.kakaoId == kakaoId }?.key

    fun answer(path: String, body: JSONObject): String {
        val npsn = server.npsnOf(body.optString("npToken")) ?: return error(AuthStandIn.INVALID_AUTH, "not signed in")
        val memID = body.optString("memID")
        val kakaoId = body.optString("kakaoId")
        val guildKey = body.optString("guildKey")
        val result: Any = when (path) {
            "/sdk/validateLinkMemIDtoNPSN.nx" -> npsnOfKakao(memID)?.takeIf { it != npsn }?.let { return error(INVALID_NPSN, "$memID is linked to another account") } ?: emptyMap<String, Any>()
            "/sdk/validateNPSNtoLinkMemID.nx" -> when {
                links[npsn]?.kakaoId == memID -> emptyMap<String, Any>()
                links[npsn] != null || npsnOfKakao(memID) != null -> return error(INVALID_NPSN, "$memID is not linked to this account")
                else -> return error(KAKAO_NOT_CONNECTED, "no Kakao player is linked")
            }
            "/sdk/linkKakaoIDtoNPSN.nx" -> {
                links.values.removeIf { it.kakaoId == memID }
                links[npsn] = Link(memID, body.optString("memberKey"))
                emptyMap<String, Any>()
            }
            "/sdk/unlinkMemIDtoNPSN.nx" -> links[npsn]?.takeIf { memID == it.memberKey || memID == it.kakaoId }?.let { links.remove(npsn); emptyMap<String, Any>() }
                ?: return error(KAKAO_NOT_CONNECTED, "$memID is not linked")
            "/sdk/getNPSNs.nx" -> body.getJSONArray("memIDs").let { ids -> (0 until ids.length()).map { ids.getString(it) } }.let { ids ->
                val linked = ids.associateWith { id -> listOfNotNull(npsnOfKakao(id)?.toLong()) }
                mapOf("linkWithSNS" to linked, "npSNs" to ids.map { linked.getValue(it).firstOrNull() ?: 0L })
            }
            else -> {
                if (links[npsn]?.kakaoId != kakaoId) return error(INVALID_NPSN, "$kakaoId is not linked to this account")
                val chat = guildChats[guildKey]
                if (path == "/sdk/createKakaoGuildChat.nx") {
                    if (chat != null) return error(GUILD_CHAT_EXISTS, "$guildKey has a chat")
                    guildChats[guildKey] = GuildChat(kakaoId, body.optString("guildName"), body.optString("guildImageUrl"))
                    return JSONObject(mapOf("errorCode" to 0, "result" to mapOf("guildKey" to guildKey, "chatUrl" to chatUrl(guildKey)))).toString()
                }
                chat ?: return error(NO_GUILD_CHAT, "$guildKey has no chat")
                val owner = chat.owner == kakaoId
                when (path) {
                    "/sdk/joinKakaoGuildChat.nx" -> chat.members.add(kakaoId)
                    "/sdk/leaveKakaoGuildChat.nx" -> chat.members.remove(kakaoId) || return error(NOT_MEMBER, "$kakaoId is not a member")
                    "/sdk/kickFromKakaoGuildChat.nx" -> owner && chat.members.remove(body.optString("targetKakaoChatId")) || return error(NOT_MEMBER, "not removed")
                    "/sdk/deleteKakaoGuildChat.nx" -> owner && guildChats.remove(guildKey) != null || return error(NOT_MEMBER, "only the owner deletes")
                    "/sdk/updateKakaoGuildChatProfile.nx" -> owner && run { chat.name = body.optString("guildName"); chat.imageUrl = body.optString("guildImageUrl"); true } || return error(NOT_MEMBER, "only the owner changes it")
                    "/sdk/sendFeedMessageToKakaoGuildChat.nx" -> kakaoId in chat.members && chat.messages.add(body.optString("pathInfo")) || return error(NOT_MEMBER, "$kakaoId is not a member")
                    else -> kakaoId in chat.members && chat.messages.add(body.optString("templateKey") + " " + body.optJSONObject("templateParams")) || return error(NOT_MEMBER, "$kakaoId is not a member")
                }
                emptyMap<String, Any>()
            }
        }
        return JSONObject(mapOf("errorCode" to 0, "result" to result)).toString()
    }

    private fun chatUrl(guildKey: String) = "${server.url}/kakao/guildChat/$guildKey"

    companion object {
        const val INVALID_NPSN = 90020
        const val KAKAO_NOT_CONNECTED = 90028
        const val GUILD_CHAT_EXISTS = 2501
        const val NO_GUILD_CHAT = 2502
        const val NOT_MEMBER = 2503
        val paths = setOf("/sdk/validateLinkMemIDtoNPSN.nx", "/sdk/validateNPSNtoLinkMemID.nx", "/sdk/linkKakaoIDtoNPSN.nx", "/sdk/unlinkMemIDtoNPSN.nx", "/sdk/getNPSNs.nx",
            "/sdk/createKakaoGuildChat.nx", "/sdk/joinKakaoGuildChat.nx", "/sdk/leaveKakaoGuildChat.nx", "/sdk/kickFromKakaoGuildChat.nx", "/sdk/deleteKakaoGuildChat.nx",
            "/sdk/updateKakaoGuildChatProfile.nx", "/sdk/sendFeedMessageToKakaoGuildChat.nx", "/sdk/sendTemplateMessageToKakaoGuildChat.nx")
    }
}
