/*
 * Holds the cloud save list answer: one entry for each save, with its owner, key and timestamps,
 * but no data.
 */
package kr.co.callalin.npaccount.games.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The user's cloud saves, without their data.
 */
class NPGetCloudSaveListResult(errorCode: Int, errorText: String, errorDetail: String, val result: ResultSet) :
    NXToyResult(errorCode, errorText, errorDetail) {

    data class ResultSet(val saveList: List<NPCloudSaveListInfo>) : NXClassInfo()

    /**
     * All four fields are nullable, so a missing owner, key or time is read as null.
     */
    data class NPCloudSaveListInfo(
        val guid: String?,
        val fileKey: String?,
        val createdAt: String?,
        val modifiedAt: String?
    ) : NXClassInfo()
}
