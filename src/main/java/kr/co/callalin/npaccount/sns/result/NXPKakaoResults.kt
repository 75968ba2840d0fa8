package kr.co.callalin.npaccount.sns.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.sns.result.model.NXPKakaoFriendInfo
import kr.co.callalin.npaccount.sns.result.model.NXPKakaoUserInfo

/**
 * The Kakao player linked to the signed-in account, once connected.
 */
class NXPKakaoConnectionResult @JvmOverloads constructor(errorCode: Int = 0, errorText: String = "", errorDetail: String = "") : NXToyResult(errorCode, errorText, errorDetail) {
    @JvmField var result = ResultSet()

    class ResultSet : NXClassInfo() {
        @JvmField var npsn: Long = 0
        @JvmField var guid: String? = null
        @JvmField var playerId: String? = null
        @JvmField var memberKey: String? = null
        @JvmField var accessToken: String? = null
    }
}

/**
 * Whether the signed-in account is connected to the Kakao player signed in on the device.
 */
class NXPKakaoConnectionStatusResult @JvmOverloads constructor(errorCode: Int = 0, errorText: String = "", errorDetail: String = "") : NXToyResult(errorCode, errorText, errorDetail) {
    @JvmField var result = ResultSet()

    class ResultSet : NXClassInfo() {
        @JvmField var isConnected: Boolean = false
    }
}

/**
 * The signed-in Kakao player.
 */
class NXPKakaoUserInfoResult @JvmOverloads constructor(errorCode: Int = 0, errorText: String = "", errorDetail: String = "") : NXToyResult(errorCode, errorText, errorDetail) {
    @JvmField var result: NXPKakaoUserInfo? = null
}

/**
 * The Kakao friends who play the game.
 */
class NXPKakaoFriendsResult @JvmOverloads constructor(errorCode: Int = 0, errorText: String = "", errorDetail: String = "", requestTag: Int = 0) : NXToyResult(errorCode, errorText, errorDetail, requestTag) {
    @JvmField var result = ResultSet()

    class ResultSet : NXClassInfo() {
        @JvmField var friends: List<NXPKakaoFriendInfo> = emptyList()
        @JvmField var totalCount: Int = 0
        @JvmField var hasNext: Boolean = false
    }
}

/**
 * Whether the Kakao player lets the game send them messages.
 */
class NXPKakaoMessageSettingsResult @JvmOverloads constructor(errorCode: Int = 0, errorText: String = "", errorDetail: String = "") : NXToyResult(errorCode, errorText, errorDetail) {
    @JvmField var result = ResultSet()

    class ResultSet : NXClassInfo() {
        @JvmField var isAllowedMessage: Boolean = false
    }
}

/**
 * A guild chat made: its key and the chat's link.
 */
class NXPCreateKakaoGuildChatResult @JvmOverloads constructor(errorCode: Int = 0, errorText: String = "", errorDetail: String = "") : NXToyResult(errorCode, errorText, errorDetail) {
    @JvmField var result = ResultSet()

    class ResultSet : NXClassInfo() {
        @JvmField var guildKey: String = ""
        @JvmField var chatUrl: String = ""
    }
}

/** The outcome of joining a guild chat. */
class NXPJoinKakaoGuildChatResult @JvmOverloads constructor(errorCode: Int = 0, errorText: String = "", errorDetail: String = "") : NXToyResult(errorCode, errorText, errorDetail)

/** The outcome of leaving a guild chat. */
class NXPLeaveKakaoGuildChatResult @JvmOverloads constructor(errorCode: Int = 0, errorText: String = "", errorDetail: String = "") : NXToyResult(errorCode, errorText, errorDetail)

/** The outcome of removing a member from a guild chat. */
class NXPRemoveKakaoGuildChatUserResult @JvmOverloads constructor(errorCode: Int = 0, errorText: String = "", errorDetail: String = "") : NXToyResult(errorCode, errorText, errorDetail)

/** The outcome of deleting a guild chat. */
class NXPDeleteKakaoGuildChatResult @JvmOverloads constructor(errorCode: Int = 0, errorText: String = "", errorDetail: String = "") : NXToyResult(errorCode, errorText, errorDetail)

/** The outcome of changing a guild chat's name and image. */
class NXPUpdateKakaoGuildChatProfileResult @JvmOverloads constructor(errorCode: Int = 0, errorText: String = "", errorDetail: String = "") : NXToyResult(errorCode, errorText, errorDetail)

/** The outcome of sending a feed message to a guild chat. */
class NXPSendKakaoGuildChatFeedMessageResult @JvmOverloads constructor(errorCode: Int = 0, errorText: String = "", errorDetail: String = "") : NXToyResult(errorCode, errorText, errorDetail)

/** The outcome of sending a template message to a guild chat. */
class NXPSendKakaoGuildChatTemplateMessageResult @JvmOverloads constructor(errorCode: Int = 0, errorText: String = "", errorDetail: String = "") : NXToyResult(errorCode, errorText, errorDetail)
