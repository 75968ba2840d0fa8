package kr.co.callalin.npaccount.sns.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.session.NXToySessionManager
import kr.co.callalin.npaccount.sns.result.NXPSnsResult

private val npToken get() = NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty()

/**
 * Connects the SNS account [snsId] of [snsType], which its provider signed in with [snsToken], to
 * the signed-in account.
 */
class NXPSnsConnectRequest(snsType: Int, snsId: String, snsToken: String) : NXToyRequest(NXPSnsResult::class.java) {
    override val path: String = "/sdk/connectSns.nx"
    override val requestValues: Map<String, Any> = mapOf("npToken" to npToken, "snsType" to snsType, "snsId" to snsId, "snsToken" to snsToken)
}

/**
 * Disconnects the SNS account of [snsType] from the signed-in account.
 */
class NXPSnsDisconnectRequest(snsType: Int) : NXToyRequest(NXPSnsResult::class.java) {
    override val path: String = "/sdk/disconnectSns.nx"
    override val requestValues: Map<String, Any> = mapOf("npToken" to npToken, "snsType" to snsType)
}

/**
 * The SNS accounts connected to the signed-in account, with their tokens.
 */
class NXPGetSnsTokenListRequest : NXToyRequest(NXPSnsResult::class.java) {
    override val path: String = "/sdk/getSnsTokenList.nx"
    override val requestValues: Map<String, Any> = mapOf("npToken" to npToken)
}

/**
 * A page of the signed-in user's friends: [nextCount] of them from [nextKey], or from page [page].
 */
class NXPGetFriendsRequest(page: Int, nextCount: Int, nextKey: String?) : NXToyRequest(NXPSnsResult::class.java) {
    override val path: String = "/sdk/getFriends.nx"
    override val requestValues: Map<String, Any> = mapOf("npToken" to npToken, "page" to page, "nextCount" to nextCount, "nextKey" to nextKey.orEmpty())
}
