package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import kr.co.callalin.npaccount.auth.result.NXPGetGlobalUserNoByArenaLoginResponse

/**
 * Asks for the Arena account of [emailID] and its password hash: its member number, and the account it is linked to.
 */
class NXPGetGlobalUserNoByArenaLoginRequest(emailID: String, encryptedPassword: String, uuid: String, uuid2: String) : NXToyRequest(NXPGetGlobalUserNoByArenaLoginResponse::class.java) {
    override val path: String = "/sdk/arena/getGlobalUserNo.nx"
    override val requestValues: Map<String, Any> = mapOf("emailID" to emailID, "password" to encryptedPassword, "uuid" to uuid, "uuid2" to uuid2)
}
