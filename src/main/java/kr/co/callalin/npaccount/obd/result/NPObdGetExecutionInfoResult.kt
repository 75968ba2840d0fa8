/*
 * Holds execution info as one string inside an optional ResultSet, next to the NXToyResult error
 * fields.
 */
package kr.co.callalin.npaccount.obd.result

import com.callalin.core.requestpostman.result.NXToyResult

class NPObdGetExecutionInfoResult(
    errorCode: Int = 0,
    errorText: String = "",
    errorDetail: String = "",
    val result: ResultSet? = null
) : NXToyResult(errorCode, errorText, errorDetail) {
    data class ResultSet(
        val executionInfo: String
    )
}
