package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import kr.co.callalin.npaccount.auth.result.NXPConflictUserInfoResponse

/**
 * Asks for the account [prevGuid] that an Arena account is to take over, with the migration token.
 */
class NXPConflictUserInfoRequest(prevMemberType: Int, prevGuid: String, token: String) : NXToyRequest(NXPConflictUserInfoResponse::class.java) {
    override val path: String = "/sdk/arena/getConflictUserInfo.nx"
    override val requestValues: Map<String, Any> = mapOf("prevMemberType" to prevMemberType, "prevGuid" to prevGuid, "token" to token)
}
