package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * A passed OTP check: the security token to sign in with, and the account's security state.
 */
class NXPValidateNexonOtpSecurityInfoResult : NXToyResult() {
    @JvmField
    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        @JvmField
        var toySecurityToken: String = ""

        @JvmField
        var securityState: Int = 0
    }
}
