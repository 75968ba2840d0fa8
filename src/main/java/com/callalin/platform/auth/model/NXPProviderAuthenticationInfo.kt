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
)
