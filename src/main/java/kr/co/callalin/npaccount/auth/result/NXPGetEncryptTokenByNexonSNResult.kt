package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The encrypted token of the signed-in Nexon account.
 */
class NXPGetEncryptTokenByNexonSNResult : NXToyResult() {
    @JvmField
    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        @JvmField
        var encrypt: String = ""
    }
}
