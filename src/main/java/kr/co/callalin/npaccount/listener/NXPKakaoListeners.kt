package kr.co.callalin.npaccount.listener

import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionResult
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult
import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult
import kr.co.callalin.npaccount.sns.result.NXPKakaoMessageSettingsResult
import kr.co.callalin.npaccount.sns.result.NXPKakaoUserInfoResult

/** Told the Kakao connection's outcome. */
fun interface NXPKakaoConnectionListener {
    fun onResult(result: NXPKakaoConnectionResult)
}

/** Told whether the account is connected to Kakao. */
fun interface NXPKakaoConnectionStatusListener {
    fun onResult(result: NXPKakaoConnectionStatusResult)
}

/** Told the Kakao player. */
fun interface NXPKakaoUserInfoListener {
    fun onResult(result: NXPKakaoUserInfoResult)
}

/** Told the Kakao friends who play the game. */
fun interface NXPKakaoFriendsListener {
    fun onResult(result: NXPKakaoFriendsResult)
}

/** Told the Kakao message settings. */
fun interface NXPKakaoMessageSettingsListener {
    fun onResult(result: NXPKakaoMessageSettingsResult)
}

/** Told the guild chat made. */
fun interface NXPCreateKakaoGuildChatListener {
    fun onResult(result: NXPCreateKakaoGuildChatResult)
}
