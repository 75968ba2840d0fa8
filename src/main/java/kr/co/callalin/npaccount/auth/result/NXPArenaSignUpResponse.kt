package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The member number of the Arena account created.
 */
class NXPArenaSignUpResponse : NXToyResult() {
    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        var globalUserNo: String? = null
    }
}
