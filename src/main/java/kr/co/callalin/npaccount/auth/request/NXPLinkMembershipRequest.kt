package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Links the Arena member [memberID] to the account [prevGuid], which it takes over.
 */
class NXPLinkMembershipRequest(memberID: String, loginType: Int, prevGuid: String, prevMemberID: String) : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/arena/linkMembership.nx"
    override val requestValues: Map<String, Any> = mapOf("memberID" to memberID, "loginType" to loginType, "prevGuid" to prevGuid, "prevMemberID" to prevMemberID)
}
