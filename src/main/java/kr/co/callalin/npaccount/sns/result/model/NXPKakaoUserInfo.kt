package kr.co.callalin.npaccount.sns.result.model

import com.callalin.core.requestpostman.result.NXClassInfo
import kr.co.callalin.npaccount.games.result.model.NXPGameMetaInfo

/**
 * A Kakao user of the game: the account (guid, npsn) linked to the Kakao player, and what Kakao
 * tells of the player.
 */
open class NXPKakaoUserInfo : NXClassInfo() {
    @JvmField var guid: String = ""
    @JvmField var npsn: Long = 0
    @JvmField var playerId: String? = null
    @JvmField var memberKey: String? = null
    @JvmField var nickname: String? = null
    @JvmField var profileImageUrl: String? = null
    @JvmField var thumbnailImageUrl: String? = null
    @JvmField var isAllowedMessage: Boolean = false
    @JvmField var remainingInviteCount: Int = 0
    @JvmField var remainingGroupMessageCount: Int = 0
    @JvmField var accessToken: String? = null
}

/**
 * A Kakao friend who plays the game, with the game meta of their account.
 */
class NXPKakaoFriendInfo : NXPKakaoUserInfo() {
    @JvmField var metaList: List<NXPGameMetaInfo>? = null
}
