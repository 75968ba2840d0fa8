/*
 * Holds the outcome of a build version check: the NXToyResult error fields plus an optional,
 * reassignable ResultSet pairing a build version status with a message.
 */
package kr.co.callalin.npaccount.obd.result

import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.obd.result.model.NPObdBuildVersionStatus

class NPObdCheckBuildVersionResult(
    errorCode: Int = 0,
    errorText: String = "",
    errorDetail: String = "",
    var result: ResultSet? = null
) : NXToyResult(errorCode, errorText, errorDetail) {
    data class ResultSet(
        val buildVersionStatus: NPObdBuildVersionStatus,
        val message: String
    )
}
