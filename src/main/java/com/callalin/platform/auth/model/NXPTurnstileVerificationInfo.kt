package com.callalin.platform.auth.model

/**
 * A sign-in that passed the Turnstile check, with the check's token.
 */
open class NXPTurnstileVerificationInfo(
    loginType: Int,
    id: String?,
    passwordChars: String?,
    fbBizToken: String?,
    email: String?,
    val cfToken: String
) : NXPProviderAuthenticationInfo(loginType, id, passwordChars, fbBizToken, email)
