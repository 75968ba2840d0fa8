package com.callalin.platform.auth.model

/**
 * What a provider's sign-in gave: the login type, the account's id, password and business token,
 * and its e-mail.
 */
open class NXPProviderAuthenticationInfo(
    val loginType: Int,
    val id: String? = null,
    val passwordChars: String? = null,
    val fbBizToken: String? = null,
    val email: String? = null
) {
    /**
     * The form the providers give: the password or the provider's token as characters.
     */
    constructor(loginType: Int, id: String?, passwordChars: CharArray?, email: String?) :
        this(loginType, id, passwordChars?.let { String(it) }, null, email)
}
