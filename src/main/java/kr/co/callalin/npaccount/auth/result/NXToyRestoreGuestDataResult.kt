package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The restored guest account, signed in with its new token.
 */
class NXToyRestoreGuestDataResult : NXToyResult() {
    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        var guid: String = ""
        var npToken: String = ""
    }
}
