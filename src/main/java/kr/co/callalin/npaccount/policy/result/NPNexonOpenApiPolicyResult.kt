/*
 * Wraps a policy response: the inherited code, text and detail, plus an optional result set
 * holding one enable flag.
 */
package kr.co.callalin.npaccount.policy.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

class NPNexonOpenApiPolicyResult(code: Int, text: String, detail: String) :
    NXToyResult(code, text, detail) {

    /**
     * Starts null, since the constructor never sets it.
     */
    var result: ResultSet? = null

    data class ResultSet(
        val enable:Boolean
    ) : NXClassInfo()
}
