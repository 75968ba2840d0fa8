package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * An account's second-factor state and its security id: for an OTP user, the base64 of
 * "memberSN|request token" (Arena: "globalUserNo|verify token"); for others, the token to sign in
 * with as it is.
 */
class NXToyGetUserSecurityInfoResult : NXToyResult() {
    @JvmField
    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        @JvmField
        var securityState: Int = 0

        @JvmField
        var securityId: String = ""
    }

    enum class SecurityState(val value: Int) {
        NOT_OTP_USER(0),
        OTP_USER(1),
        REGISTERED_DEVICE_USER(2),
        ARENA_OTP_USER(11),
        ARENA_SMS_USER(12),
        ARENA_TRUSTED_DEVICE_USER(13),
        ARENA_EMAIL_USER(14),
    }
}
