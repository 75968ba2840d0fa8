/*
 * Wraps KGSession calls so that each answers an NPAuthListener with a code from NXToyErrorCode, a
 * description and an optional bundle. Player results go through answerPlayer, which turns the
 * player into a bundle with its id, member key, access token, nickname and the session's message
 * permission. There a not-authorized result becomes KAKAO_NOT_CONNECTED and any other failure
 * becomes the code the caller passes. signIn builds on login and passes the id and access token on
 * as provider authentication info. The nickname agreement is kept per account and player pair in
 * the npkakao preferences.
 */
package com.callalin.platform.ui.auth.provider.kakao

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.kakaogame.KGPlayer
import com.kakaogame.KGResult
import com.kakaogame.KGSession
import kr.co.callalin.android.sns.NPAuthListener

/**
 * The Kakao provider: the Kakao Games SDK's sign-in, player, friends, invitations, message settings,
 * chat tab and guild-chat agreement, each answered to an NPAuthListener with the player in a Bundle.
 */
class NXPKakao(context: Context) : NXPSignIn {
    /**
     * Holds only the nickname agreement flags.
     */
    private val pref = context.getSharedPreferences("npkakao", Context.MODE_PRIVATE)

    fun isConnectionSupported(): Boolean = true

    /**
     * The connection state, the ids and the token all come from KGSession's current player, so
     * each is false or null while there is none.
     */
    fun isConnected(): Boolean = KGSession.player != null

    fun getCurrentPlayerId(): String? = KGSession.player?.playerId

    fun getCurrentMemberKey(): String? = KGSession.player?.memberKey

    fun getAccessToken(): String? = KGSession.player?.accessToken

    /**
     * KEY_IS_ALLOWED_MESSAGE is read from the session, not from the player, so every friend's
     * bundle carries the signed-in user's setting.
     */
    private fun KGPlayer.toBundle() = bundleOf("KEY_ID" to playerId, "KEY_MEMBER_KEY" to memberKey, "KEY_ACCESSTOKEN" to accessToken, "KEY_PERSON_NAME" to nickname,
        "KEY_IS_ALLOWED_MESSAGE" to KGSession.allowsMessages)

    /** answers [listener] with the player, or [failure] (KAKAO_NOT_CONNECTED when not signed in) */
    private fun answerPlayer(result: KGResult<KGPlayer>, listener: NPAuthListener, failure: NXToyErrorCode) = when {
        // A success is expected to carry a player; the !! throws if its content is null.
        result.isSuccess -> listener.onResult(NXToyErrorCode.SUCCESS.code, "", result.content!!.toBundle())
        result.code == KGResult.NOT_AUTHORIZED -> listener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.code, result.description, null)
        else -> listener.onResult(failure.code, result.description, null)
    }

    /**
     * Answers success whatever the refresh returns, with no player bundle.
     */
    fun initialize(activity: Activity, listener: NPAuthListener) = KGSession.refresh { listener.onResult(NXToyErrorCode.SUCCESS.code, "", null) }

    /**
     * Cancel is checked first and gets its own code; every other result goes through answerPlayer
     * with KAKAO_GET_USERINFO_FAILED for failures.
     */
    fun login(activity: Activity, listener: NPAuthListener) = KGSession.login { result ->
        if (result.code == KGResult.USER_CANCELED) listener.onResult(NXToyErrorCode.KAKAO_LOGIN_CANCELED.code, result.description, null)
        else answerPlayer(result, listener, NXToyErrorCode.KAKAO_GET_USERINFO_FAILED)
    }

    /** signs in on Kakao and hands on the player's id and access token */
    override fun signIn(activity: Activity, listener: NXPProviderAuthenticationListener) = login(activity) { code, message, bundle ->
        if (code != NXToyErrorCode.SUCCESS.code) listener.onFailure(NXPAuthError(code, message, ""))
        else listener.onSuccess(NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeKakao.value, bundle?.getString("KEY_ID"), bundle?.getString("KEY_ACCESSTOKEN")))
    }

    /**
     * Answers success whatever the logout returns; with a null listener nothing is reported.
     */
    fun logout(context: Context, listener: NPAuthListener?) = KGSession.logout { listener?.onResult(NXToyErrorCode.SUCCESS.code, "", null) }

    fun refreshLocalPlayer(context: Context, listener: NPAuthListener) = KGSession.refresh { answerPlayer(it, listener, NXToyErrorCode.KAKAO_GET_USERINFO_FAILED) }

    /**
     * The same call as refreshLocalPlayer: a refresh, then the player or
     * KAKAO_GET_USERINFO_FAILED.
     */
    fun getUserInfo(context: Context, listener: NPAuthListener) = refreshLocalPlayer(context, listener)

    fun getFriends(context: Context, listener: NPAuthListener) = KGSession.loadFriends { result ->
        if (!result.isSuccess) return@loadFriends listener.onResult(if (result.code == KGResult.NOT_AUTHORIZED) NXToyErrorCode.KAKAO_NOT_CONNECTED.code else NXToyErrorCode.KAKAO_GET_FRIENDS_FAILED.code, result.description, null)
        // Each friend goes through toBundle, so three friends give an ArrayList of three bundles
        // under KEY_FRIEND_LIST.
        listener.onResult(NXToyErrorCode.SUCCESS.code, "", bundleOf("KEY_FRIEND_LIST" to ArrayList<Bundle>(result.content!!.map { it.toBundle() })))
    }

    fun sendInviteMessage(activity: Activity, receiver: String, args: Map<String, String>, listener: NPAuthListener) = KGSession.sendInvite(receiver, args) { result ->
        when {
            // The uuid entry holds the member key from the result.
            result.isSuccess -> listener.onResult(NXToyErrorCode.SUCCESS.code, "", bundleOf("uuid" to result.content!!.memberKey))
            // Other failures pass the Kakao result code straight on, not an NXToyErrorCode.
            result.code == KGResult.NOT_AUTHORIZED -> listener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.code, result.description, null)
            else -> listener.onResult(result.code, result.description, null)
        }
    }

    /**
     * Any failure, whatever its code, is reported as KAKAO_NOT_CONNECTED.
     */
    fun showKakaoMessageSettings(activity: Activity, listener: NPAuthListener) = KGSession.showMessageSettings { result ->
        if (result.isSuccess) listener.onResult(NXToyErrorCode.SUCCESS.code, "", bundleOf("KEY_IS_ALLOWED_MESSAGE" to result.content))
        else listener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.code, result.description, null)
    }

    /**
     * The answer is either success or KAKAO_NOT_CONNECTED; the description is passed on in both
     * cases.
     */
    fun openKakaoTalkChattingTab(activity: Activity, listener: NPAuthListener) = KGSession.openChattingTab { result ->
        listener.onResult(if (result.isSuccess) NXToyErrorCode.SUCCESS.code else NXToyErrorCode.KAKAO_NOT_CONNECTED.code, result.description, null)
    }

    /**
     * Any failure is reported as KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.
     */
    fun showGuildChatAgreement(activity: Activity, listener: NPAuthListener) = KGSession.requestGuildChatAgreement { result ->
        listener.onResult(if (result.isSuccess) NXToyErrorCode.SUCCESS.code else NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.code, result.description, null)
    }

    /** whether the account [npsn] agreed to show the Kakao player [kakaoId]'s nickname */
    fun isNicknameUsageAgreed(npsn: String?, kakaoId: String?): Boolean = pref.getBoolean("nickname:$npsn:$kakaoId", false)

    /**
     * Only ever stores true; nothing here clears an agreement. The key puts both values into the
     * template, so npsn "123" and kakaoId "k9" give "nickname:123:k9", and a null part appears as
     * the text "null".
     */
    fun setNicknameUsageAgreed(npsn: String?, kakaoId: String?) = pref.edit().putBoolean("nickname:$npsn:$kakaoId", true).apply()
}
