/*
 * Builds the guild chat requests. Each class sets a server path and a value map, and passes its
 * result class to NXToyRequest. Every map holds npToken, read from the session's auth credential
 * when the request is built. Nullable string arguments go into the map as empty strings, so each
 * key is always present. Required arguments are passed as given.
 */
package kr.co.callalin.npaccount.sns.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.session.NXToySessionManager
import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult
import kr.co.callalin.npaccount.sns.result.NXPDeleteKakaoGuildChatResult
import kr.co.callalin.npaccount.sns.result.NXPJoinKakaoGuildChatResult
import kr.co.callalin.npaccount.sns.result.NXPLeaveKakaoGuildChatResult
import kr.co.callalin.npaccount.sns.result.NXPRemoveKakaoGuildChatUserResult
import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatFeedMessageResult
import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatTemplateMessageResult
import kr.co.callalin.npaccount.sns.result.NXPUpdateKakaoGuildChatProfileResult

/**
 * A getter, not a stored value, so each request reads the token that is current when it is built.
 * A null token becomes an empty string.
 */
private val npToken get() = NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty()

/**
 * Makes the guild chat of [guildKey], named [guildName], with the Kakao player [kakaoId] as its owner.
 */
class NXPCreateKakaoGuildChatRequest(guildKey: String, guildName: String, kakaoId: String?, guildImageUrl: String?, actionType: String?, actionId: String?, exParam1: String?, exParam2: String?) : NXToyRequest(NXPCreateKakaoGuildChatResult::class.java) {
    override val path: String = "/sdk/createKakaoGuildChat.nx"
    // Eight caller values plus the token. The six nullable ones become empty strings, which keeps
    // the map's values non-null as Map<String, Any> requires.
    override val requestValues: Map<String, Any> = mapOf("npToken" to npToken, "guildKey" to guildKey, "guildName" to guildName, "kakaoId" to kakaoId.orEmpty(), "guildImageUrl" to guildImageUrl.orEmpty(),
        "actionType" to actionType.orEmpty(), "actionId" to actionId.orEmpty(), "exParam1" to exParam1.orEmpty(), "exParam2" to exParam2.orEmpty())
}

/** The Kakao player [kakaoId] joins the guild chat of [guildKey]. */
class NXPJoinKakaoGuildChatRequest(kakaoId: String?, guildKey: String, chatUrl: String, actionType: String?, serverId: String?) : NXToyRequest(NXPJoinKakaoGuildChatResult::class.java) {
    override val path: String = "/sdk/joinKakaoGuildChat.nx"
    /**
     * guildKey and chatUrl are required. For example, a null serverId maps to an empty string.
     */
    override val requestValues: Map<String, Any> = mapOf("npToken" to npToken, "kakaoId" to kakaoId.orEmpty(), "guildKey" to guildKey, "chatUrl" to chatUrl, "actionType" to actionType.orEmpty(), "serverId" to serverId.orEmpty())
}

/** The Kakao player [kakaoId] leaves the guild chat of [guildKey]. */
class NXPLeaveKakaoGuildChatRequest(kakaoId: String?, guildKey: String, actionType: String?) : NXToyRequest(NXPLeaveKakaoGuildChatResult::class.java) {
    override val path: String = "/sdk/leaveKakaoGuildChat.nx"
    /**
     * Leaving carries no chat URL; guildKey alone names the guild.
     */
    override val requestValues: Map<String, Any> = mapOf("npToken" to npToken, "kakaoId" to kakaoId.orEmpty(), "guildKey" to guildKey, "actionType" to actionType.orEmpty())
}

/** The owner [kakaoId] removes the member [targetKakaoChatId] from the guild chat of [guildKey]. */
class NXPKickFromKakaoGuildChatRequest(kakaoId: String?, guildKey: String, targetKakaoChatId: String, actionType: String?) : NXToyRequest(NXPRemoveKakaoGuildChatUserResult::class.java) {
    /**
     * The outcome arrives as NXPRemoveKakaoGuildChatUserResult, the result type for removing a
     * member.
     */
    override val path: String = "/sdk/kickFromKakaoGuildChat.nx"
    /**
     * targetKakaoChatId is required, while the caller's own kakaoId may be null.
     */
    override val requestValues: Map<String, Any> = mapOf("npToken" to npToken, "kakaoId" to kakaoId.orEmpty(), "guildKey" to guildKey, "targetKakaoChatId" to targetKakaoChatId, "actionType" to actionType.orEmpty())
}

/** The owner [kakaoId] deletes the guild chat of [guildKey]. */
class NXPDeleteKakaoGuildChatRequest(kakaoId: String?, guildKey: String, memberKeys: String?) : NXToyRequest(NXPDeleteKakaoGuildChatResult::class.java) {
    override val path: String = "/sdk/deleteKakaoGuildChat.nx"
    /**
     * memberKeys is one String, not a list; null becomes an empty string.
     */
    override val requestValues: Map<String, Any> = mapOf("npToken" to npToken, "kakaoId" to kakaoId.orEmpty(), "guildKey" to guildKey, "memberKeys" to memberKeys.orEmpty())
}

/** The owner [kakaoId] renames the guild chat of [guildKey] and changes its image. */
class NXPUpdateKakaoGuildChatProfileRequest(kakaoId: String?, guildKey: String, guildName: String, guildImageUrl: String?, actionType: String?) : NXToyRequest(NXPUpdateKakaoGuildChatProfileResult::class.java) {
    override val path: String = "/sdk/updateKakaoGuildChatProfile.nx"
    /**
     * guildName is required, so a name is always sent. A null image URL becomes an empty string.
     */
    override val requestValues: Map<String, Any> = mapOf("npToken" to npToken, "kakaoId" to kakaoId.orEmpty(), "guildKey" to guildKey, "guildName" to guildName, "guildImageUrl" to guildImageUrl.orEmpty(), "actionType" to actionType.orEmpty())
}

/** The member [kakaoId] posts a feed message to the guild chat of [guildKey]. */
class NXPSendFeedMessageToKakaoGuildChatRequest(kakaoId: String?, guildKey: String, pathInfo: String, eventInfo: String?, exParam: String?) : NXToyRequest(NXPSendKakaoGuildChatFeedMessageResult::class.java) {
    override val path: String = "/sdk/sendFeedMessageToKakaoGuildChat.nx"
    /**
     * pathInfo is required; eventInfo and exParam fall back to empty strings.
     */
    override val requestValues: Map<String, Any> = mapOf("npToken" to npToken, "kakaoId" to kakaoId.orEmpty(), "guildKey" to guildKey, "pathInfo" to pathInfo, "eventInfo" to eventInfo.orEmpty(), "exParam" to exParam.orEmpty())
}

/** The member [kakaoId] posts the template [templateKey], filled with [templateParams], to the guild chat of [guildKey]. */
class NXPSendTemplateMessageToKakaoGuildChatRequest(kakaoId: String?, guildKey: String, templateKey: String, templateParams: Map<String, String>?, exParam: String?) : NXToyRequest(NXPSendKakaoGuildChatTemplateMessageResult::class.java) {
    override val path: String = "/sdk/sendTemplateMessageToKakaoGuildChat.nx"
    /**
     * templateParams stays a nested map inside the values. orEmpty turns a null here into an empty
     * map rather than an empty string, unlike the other nullable arguments.
     */
    override val requestValues: Map<String, Any> = mapOf("npToken" to npToken, "kakaoId" to kakaoId.orEmpty(), "guildKey" to guildKey, "templateKey" to templateKey, "templateParams" to templateParams.orEmpty(), "exParam" to exParam.orEmpty())
}
