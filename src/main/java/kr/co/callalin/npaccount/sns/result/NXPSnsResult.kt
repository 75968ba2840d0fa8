package kr.co.callalin.npaccount.sns.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The SNS accounts connected to the signed-in account, an SNS user's information, or a page of
 * friends (with the key of the next page, empty at the end).
 */
class NXPSnsResult() : NXToyResult() {
    var result = ResultSet()

    constructor(errorCode: Int, errorText: String, errorDetail: String = "") : this() {
        this.errorCode = errorCode
        this.errorText = errorText
        this.errorDetail = errorDetail
    }

    class ResultSet : NXClassInfo() {
        var snsList: List<Sns> = emptyList()
        var userInfo: Map<String, String?> = emptyMap()
        var friends: List<Map<String, String>> = emptyList()
        var nextKey: String = ""
    }

    class Sns : NXClassInfo() {
        var snsType: Int = 0
        var snsId: String = ""
        var snsToken: String? = null
    }
}
