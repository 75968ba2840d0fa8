package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The accounts signed in on this device, the latest first.
 */
class NXPToyLoginHistoryResult : NXToyResult() {
    @JvmField
    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        @JvmField
        var histories: List<History> = emptyList()
    }

    class History : NXClassInfo() {
        var loginType: Int = 0
        var name: String = ""
        var email: String = ""
        /** seconds since the epoch */
        var loginDate: Long = 0
    }
}
