/*
 * Holds the signed-in user's details: id, sign-in type, name, email and optional Nexon membership.
 */
package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.auth.result.model.NexonUserInfo

/**
 * The signed-in user as the server knows them.
 */
class NXToyUserInfoResult : NXToyResult() {
    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        var guid: String = ""
        var loginType: Int = 0
        var name: String = ""
        var email: String = ""
        // Nullable and null by default; every other field starts empty or 0.
        var nkUserInfo: NexonUserInfo? = null
    }
}
