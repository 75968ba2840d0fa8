// Stand-in for the Kakao Games SDK (com.kakaogame), which no registry serves: only what the SDK's
// Kakao provider (NXPKakao) calls. It answers as the Kakao app would: the player it is told signs
// in (null cancels) with a member key and a token it makes; the friends, the message setting and
// the guild-chat agreement are what the host gave it, and the invitations sent are kept.

package com.kakaogame

import java.util.UUID

/** told the outcome of a Kakao call */
fun interface KGResultCallback<T> {
    fun onResult(result: KGResult<T>)
}

class KGResult<T>(val code: Int, val description: String = "", val content: T? = null) {
    val isSuccess: Boolean get() = code == SUCCESS

    companion object {
        const val SUCCESS = 200
        const val NOT_AUTHORIZED = 401
        const val NOT_FOUND = 404
        const val FORBIDDEN = 403
        const val USER_CANCELED = 9001
    }
}

/** a Kakao player: the id the game sees, the member key and the access token of the sign-in */
class KGPlayer(val playerId: String, val nickname: String) {
    val memberKey: String = UUID.nameUUIDFromBytes(playerId.toByteArray()).toString()
    val accessToken: String = UUID.randomUUID().toString()
}

object KGSession {
    /** the Kakao player who signs in on the Kakao app when asked; null cancels */
    @JvmStatic
    var signInPlayer: String? = null

    /** each player's Kakao friends */
    @JvmStatic
    val friends: MutableMap<String, List<String>> = mutableMapOf()

    /** whether the player lets games send them messages */
    @JvmStatic
    var allowsMessages: Boolean = true

    /** whether the player agrees to guild chats when asked; false declines */
    @JvmStatic
    var agreesToGuildChat: Boolean = true

    /** the invitations sent: sender, receiver and the template's arguments */
    @JvmStatic
    val invitations: MutableList<Triple<String, String, Map<String, String>>> = mutableListOf()

    var player: KGPlayer? = null
        private set

    fun login(callback: KGResultCallback<KGPlayer>) {
        val id = signInPlayer ?: return callback.onResult(KGResult(KGResult.USER_CANCELED, "user canceled"))
        player = KGPlayer(id, id).also { callback.onResult(KGResult(KGResult.SUCCESS, content = it)) }
    }

    fun logout(callback: KGResultCallback<Void>) {
        player = null
        callback.onResult(KGResult(KGResult.SUCCESS))
    }

    /** the signed-in player, or NOT_AUTHORIZED */
    fun refresh(callback: KGResultCallback<KGPlayer>) =
        callback.onResult(player?.let { KGResult(KGResult.SUCCESS, content = it) } ?: KGResult(KGResult.NOT_AUTHORIZED, "not signed in"))

    fun loadFriends(callback: KGResultCallback<List<KGPlayer>>) {
        val me = player ?: return callback.onResult(KGResult(KGResult.NOT_AUTHORIZED, "not signed in"))
        callback.onResult(KGResult(KGResult.SUCCESS, content = friends[me.playerId].orEmpty().map { KGPlayer(it, it) }))
    }

    /** invites the friend [receiver]; the answer holds the receiver */
    fun sendInvite(receiver: String, args: Map<String, String>, callback: KGResultCallback<KGPlayer>) {
        val me = player ?: return callback.onResult(KGResult(KGResult.NOT_AUTHORIZED, "not signed in"))
        if (receiver !in friends[me.playerId].orEmpty()) return callback.onResult(KGResult(KGResult.NOT_FOUND, "$receiver is not a friend"))
        invitations += Triple(me.playerId, receiver, args)
        callback.onResult(KGResult(KGResult.SUCCESS, content = KGPlayer(receiver, receiver)))
    }

    /** the player's message setting */
    fun showMessageSettings(callback: KGResultCallback<Boolean>) =
        callback.onResult(if (player == null) KGResult(KGResult.NOT_AUTHORIZED, "not signed in") else KGResult(KGResult.SUCCESS, content = allowsMessages))

    fun openChattingTab(callback: KGResultCallback<Void>) =
        callback.onResult(KGResult(if (player == null) KGResult.NOT_AUTHORIZED else KGResult.SUCCESS))

    fun requestGuildChatAgreement(callback: KGResultCallback<Void>) =
        callback.onResult(KGResult(if (agreesToGuildChat) KGResult.SUCCESS else KGResult.USER_CANCELED))
}
