package com.callalin.platform.auth.model

/**
 * [info]'s sign-in again, with the Turnstile check's token.
 */
class NXPTurnstileProviderAuthenticationInfo(info: NXPProviderAuthenticationInfo?, cfToken: String, email: String?) :
    NXPTurnstileVerificationInfo(info?.loginType ?: 0, info?.id, info?.passwordChars, info?.fbBizToken, email ?: info?.email, cfToken)
