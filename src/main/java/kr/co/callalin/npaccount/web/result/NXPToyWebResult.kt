package kr.co.callalin.npaccount.web.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * What happened to a page of an in-app web view: the page's URL, and the error when it failed.
 */
class NXPToyWebResult() : NXToyResult() {
    var result = ResultSet()

    constructor(errorCode: Int, errorText: String?, errorDetail: String?, requestTag: Int) : this() {
        this.errorCode = errorCode
        this.errorText = errorText
        this.errorDetail = errorDetail
        this.requestTag = requestTag
    }

    class ResultSet : NXClassInfo() {
        var url: String? = null
    }
}
