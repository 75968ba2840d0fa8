package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import kr.co.callalin.npaccount.auth.result.NXToyNPSNsResult

private val npToken get() = NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty()

/** Whether the member [memID] of [loginType] may be linked to the signed-in account. */
class NXToyValidateLinkMemIDtoNPSNRequest(loginType: Int, memID: String?) : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/validateLinkMemIDtoNPSN.nx"
    override val requestValues: Map<String, Any> = mapOf("npToken" to npToken, "loginType" to loginType, "memID" to memID.orEmpty())
}

/** Whether the signed-in account is linked to the member [memID] of [loginType]. */
class NXToyValidateNPSNtoLinkMemIDRequest(loginType: Int, memID: String?) : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/validateNPSNtoLinkMemID.nx"
    override val requestValues: Map<String, Any> = mapOf("npToken" to npToken, "loginType" to loginType, "memID" to memID.orEmpty())
}

/** Links the Kakao player [kakaoID] (member key [memberKey]) to the signed-in account. */
class NXToyLinkKakaoIDtoNPSNRequest(loginType: Int, kakaoID: String?, memberKey: String?) : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/linkKakaoIDtoNPSN.nx"
    override val requestValues: Map<String, Any> = mapOf("npToken" to npToken, "loginType" to loginType, "memID" to kakaoID.orEmpty(), "memberKey" to memberKey.orEmpty())
}

/** Unlinks the member [memID] of [loginType] from the signed-in account. */
class NXToyUnlinkMemIDtoNPSNRequest(loginType: Int, memID: String?) : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/unlinkMemIDtoNPSN.nx"
    override val requestValues: Map<String, Any> = mapOf("npToken" to npToken, "loginType" to loginType, "memID" to memID.orEmpty())
}

/** The accounts linked to each member of [memIDs] on [loginType]. */
class NXToyGetNPSNsRequest(loginType: Int, memIDs: List<String>) : NXToyRequest(NXToyNPSNsResult::class.java) {
    override val path: String = "/sdk/getNPSNs.nx"
    override val requestValues: Map<String, Any> = mapOf("npToken" to npToken, "loginType" to loginType, "memIDs" to memIDs)
}
