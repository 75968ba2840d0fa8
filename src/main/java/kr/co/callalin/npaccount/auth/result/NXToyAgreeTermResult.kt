package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The answer of an agreement to terms: the account's new token.
 */
open class NXToyAgreeTermResult() : NXToyResult() {
    var result = ResultSet()

    constructor(errorCode: Int, errorText: String?, errorDetail: String?) : this() {
        this.errorCode = errorCode
        this.errorText = errorText
        this.errorDetail = errorDetail
    }

    class ResultSet : NXClassInfo() {
        var npToken: String = ""
    }
}
