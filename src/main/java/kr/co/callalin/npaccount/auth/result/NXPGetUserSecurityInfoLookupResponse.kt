package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * An account's security state looked up again after the OTP page, with its security id.
 */
class NXPGetUserSecurityInfoLookupResponse : NXToyResult() {
    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        var securityState: Int = 0
        var securityId: String = ""
    }
}
