package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * A guest backup code, and until when (epoch seconds) it can be restored.
 */
class NXToyCreateMGTokenResult : NXToyResult() {
    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        var mgToken: String = ""
        var expireDate: Long = 0
    }
}
