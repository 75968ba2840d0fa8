/*
 * Holds the outcome of a resource download: the error fields plus a reassignable optional
 * ResultSet with a string-to-string file map and a version.
 */
package kr.co.callalin.npaccount.obd.result

import com.callalin.core.requestpostman.result.NXToyResult

class NPObdDownloadResourceResult(
    errorCode: Int = 0,
    errorText: String = "",
    errorDetail: String = "",
    var result: ResultSet? = null
) : NXToyResult(errorCode, errorText, errorDetail) {
    data class ResultSet(
        val files: Map<String, String>,
        val version: String
    )
}
