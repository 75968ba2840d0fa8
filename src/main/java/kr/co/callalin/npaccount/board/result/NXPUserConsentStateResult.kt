/*
 * Result of a consent-state request: every constructor forwards error code, text and detail to
 * NXToyResult, and success data sits in the nested result set.
 */
package kr.co.callalin.npaccount.board.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

class NXPUserConsentStateResult : NXToyResult {
    constructor() : super(0, null, null)
    constructor(errorCode: Int) : super(errorCode, null, null)
    constructor(errorCode: Int, errorText: String?) : super(errorCode, errorText, null)
    constructor(errorCode: Int, errorText: String?, errorDetail: String?) : super(errorCode, errorText, errorDetail)

    /**
     * Inner class, so each ResultSet is bound to its owning result instance.
     */
    var result = ResultSet()
    inner class ResultSet : NXClassInfo() {
        var agreedAt = ""
        var agreementStatus = 0
    }
}
