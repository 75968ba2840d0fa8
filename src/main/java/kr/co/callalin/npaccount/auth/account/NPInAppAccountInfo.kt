package kr.co.callalin.npaccount.auth.account

/**
 * Class that contains information about one NXP account.
 *
 * @property guid User's membership number.
 * @property npToken Used to identify users connected to NXP.
 * @property email User's email.
 * @property maskedEmail Email obscured by mask for identification.
 * @property loginType Identifier of identity provider.
 *
 * @see NXLoginType
 * @property platformUserID An identifier of the user on the platform.
 *
 * @constructor Create NPInAppAccountInfo
 */
data class NPInAppAccountInfo(
    val guid: String,
    val npToken: String,
    val email: String,
    val maskedEmail: String,
    val loginType: Int,
    val platformUserID: String
) {
    /**
     * Written out by hand, so a newly added property will not appear here until it is added to
     * this string.
     */
    override fun toString(): String {
        return "NPInAppAccountInfo(guid=$guid, npToken=$npToken, email=$email, maskedEmail=$maskedEmail, loginType=$loginType, platformUserID=$platformUserID)"
    }
}
