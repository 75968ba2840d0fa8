package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * An Arena account: its member number, and the account it is linked to (empty when none).
 */
class NXPGetGlobalUserNoByArenaLoginResponse : NXToyResult() {
    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        var guid: String? = null
        var globalUserNo: String? = null
    }
}
