package kr.co.callalin.npaccount.auth.request.model

/**
 * Security info query of a JPPC account by its sign-in values.
 */
class NXPJppcUserSecurityInfoBody(
    val loginType: Int,
    val id: String?,
    val password: String?,
    val fbBizToken: String?
)
