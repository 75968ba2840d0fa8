package com.callalin.platform.auth.model

/**
 * [info]'s sign-in (or a cached account's, of [loginType]) after the Nexon OTP check, with the
 * security token that check gave and the account's member serial number.
 */
class NXPKrpcProviderAuthenticationInfo(loginType: Int?, info: NXPProviderAuthenticationInfo?, val securityToken: String, val memberSN: Long?) :
    NXPProviderAuthenticationInfo(loginType ?: info?.loginType ?: 0, info?.id, info?.passwordChars, info?.fbBizToken, info?.email)
