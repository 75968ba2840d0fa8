/*
 * Holds the outcome of a resource version check: the NXToyResult error fields plus an optional
 * ResultSet carrying only the resource status.
 */
package kr.co.callalin.npaccount.obd.result

import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.obd.result.model.NPObdResourceStatus

class NPObdCheckResourceVersionResult(
    errorCode: Int = 0,
    errorText: String = "",
    errorDetail: String = "",
    val result: ResultSet? = null
) : NXToyResult(errorCode, errorText, errorDetail) {
    data class ResultSet(
        val resourceStatus: NPObdResourceStatus
    )
}
