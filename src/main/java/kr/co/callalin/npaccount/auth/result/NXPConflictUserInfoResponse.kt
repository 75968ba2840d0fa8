package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The account an Arena account is to take over: its e-mail, when it was last used, and the notice page.
 */
class NXPConflictUserInfoResponse : NXToyResult() {
    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        var email: String? = null
        var lastAccessedAt: String? = null
        var noticeUrl: String? = null
    }
}
