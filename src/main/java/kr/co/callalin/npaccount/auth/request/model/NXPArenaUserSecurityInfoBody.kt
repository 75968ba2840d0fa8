package kr.co.callalin.npaccount.auth.request.model

/**
 * Security info query of an Arena account: by its auth identifier, or by its sign-in values.
 */
class NXPArenaUserSecurityInfoBody(
    val loginType: Int?,
    val id: String?,
    val password: String?,
    val fbBizToken: String?,
    val deviceIdentifier: String,
    val email: String?,
    val authIdentifier: String? = null
) {
    constructor(deviceIdentifier: String, authIdentifier: String?) :
        this(null, null, null, null, deviceIdentifier, null, authIdentifier)
}
