package kr.co.callalin.npaccount.auth.request.model

/**
 * Security info query of a KRPC account: by its auth identifier and user number, or by its sign-in
 * values.
 */
class NXPKrpcUserSecurityInfoBody(
    val loginType: Int?,
    val id: String?,
    val password: String?,
    val fbBizToken: String?,
    val authIdentifier: String,
    val deviceIdentifier: String,
    val cfToken: String?,
    val email: String?,
    val userNo: Long? = null
) {
    constructor(authIdentifier: String, deviceIdentifier: String, userNo: Long) :
        this(null, null, null, null, authIdentifier, deviceIdentifier, null, null, userNo)
}
