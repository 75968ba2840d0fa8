package com.callalin.platform.auth.model

/**
 * [info]'s sign-in after the Arena 2FA check: the Arena user, the security id the check gave, this
 * device's identifier and the account's security state.
 */
class NXPArenaProviderAuthenticationInfo(
    info: NXPProviderAuthenticationInfo,
    val platformUserId: String,
    val securityId: String,
    val deviceIdentifier: String,
    val securityState: Int
) : NXPProviderAuthenticationInfo(info.loginType, info.id, info.passwordChars, info.fbBizToken, info.email)
