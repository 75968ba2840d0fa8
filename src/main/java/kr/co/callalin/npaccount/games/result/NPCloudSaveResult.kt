package kr.co.callalin.npaccount.games.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * A cloud save as put, read or deleted: whose it is, its key, its data (on a read) and its times.
 */
class NPCloudSaveResult(errorCode: Int, errorText: String, errorDetail: String, val result: ResultSet) :
    NXToyResult(errorCode, errorText, errorDetail) {

    data class ResultSet(
        val guid: String?,
        val fileKey: String?,
        val data: String?,
        val createdAt: String?,
        val modifiedAt: String?
    ) : NXClassInfo()
}
