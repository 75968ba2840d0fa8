package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.model.NXToyTerm

/**
 * The terms of an account, each marked agreed or not.
 */
class NXPTermsListByGameTokenResult : NXToyResult() {
    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        var termsAgree: List<NXToyTerm> = emptyList()
    }
}
