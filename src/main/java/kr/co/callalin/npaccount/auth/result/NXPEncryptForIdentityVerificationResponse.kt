package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The state and web token of an identity verification.
 */
class NXPEncryptForIdentityVerificationResponse : NXToyResult() {
    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        var state: String = ""
        var webToken: String = ""
    }
}
