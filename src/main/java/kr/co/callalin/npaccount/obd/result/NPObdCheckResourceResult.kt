/*
 * Holds the outcome of a resource check: the NXToyResult error fields plus an optional ResultSet.
 */
package kr.co.callalin.npaccount.obd.result

import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.obd.result.model.NPObdDownloadInformation
import kr.co.callalin.npaccount.obd.result.model.NPObdResourceStatus

class NPObdCheckResourceResult(
    errorCode: Int = 0,
    errorText: String = "",
    errorDetail: String = "",
    val result: ResultSet? = null
) : NXToyResult(errorCode, errorText, errorDetail) {
    /**
     * A ResultSet cannot exist without both a resource status and its download information, since
     * neither field is nullable.
     */
    data class ResultSet(
        val resourceStatus: NPObdResourceStatus,
        val downloadInformation: NPObdDownloadInformation
    )
}
