package kr.co.callalin.npaccount.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * A result that carries one value: an IP address, an advertising id, an app set id, a country.
 */
class NPStringResult() : NXToyResult() {
    var result = ResultSet()

    constructor(errorCode: Int, errorText: String?, errorDetail: String?, value: String, extra: String = "") : this() {
        this.errorCode = errorCode
        this.errorText = errorText
        this.errorDetail = errorDetail
        result.value = value
        result.extra = extra
    }

    class ResultSet : NXClassInfo() {
        var value: String = ""

        /** a second value where there is one: the app set id's scope, the country's name */
        var extra: String = ""
    }
}
