package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.model.NXToyTerm

/**
 * The service's terms, each marked agreed or not.
 */
class NXToyTermsListResult : NXToyResult() {
    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        var terms: List<NXToyTerm> = emptyList()
    }
}
