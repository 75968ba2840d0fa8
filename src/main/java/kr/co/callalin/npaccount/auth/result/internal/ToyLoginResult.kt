package kr.co.callalin.npaccount.auth.result.internal

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.model.NXToyTerm
import kr.co.callalin.npaccount.auth.result.model.NexonUserInfo

/**
 * The answer of a sign-in: the account (guid), its token, NPA code and master key, the terms it has
 * to agree to, and for a legacy account that has to move to Arena, the account it was and a
 * migration token.
 */
class ToyLoginResult() : NXToyResult() {
    var result = ResultSet()

    constructor(errorCode: Int, errorText: String?, errorDetail: String?, requestTag: Int) : this() {
        this.errorCode = errorCode
        this.errorText = errorText
        this.errorDetail = errorDetail
        this.requestTag = requestTag
    }

    class ResultSet : NXClassInfo() {
        var guid: String = ""
        var npToken: String = ""
        var npaCode: String = ""
        var umKey: String? = null
        var loginType: Int = 0
        var termsAgree: List<NXToyTerm> = emptyList()
        var nkUserInfo: NexonUserInfo? = null
        var token: String = ""
        var prevGuid: String = ""
        var prevMemberId: String = ""
        var prevMemberType: Int = 0
        var memberSN: Long = 0
        var loginResultType: Int = 0
    }
}
