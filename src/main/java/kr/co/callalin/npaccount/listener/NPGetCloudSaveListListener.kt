/*
 * Defines a one-method listener for cloud save lists, plus an extension that builds the result
 * from raw maps and an error and then delivers it.
 */
package kr.co.callalin.npaccount.listener

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.platform.ui.model.NUIError
import kr.co.callalin.npaccount.games.result.NPGetCloudSaveListResult

/**
 * Told the user's cloud saves, in an NPGetCloudSaveListResult.
 */
fun interface NPGetCloudSaveListListener {
    fun onResult(result: NPGetCloudSaveListResult)
}

/**
 * Save entries are kept only when the error's standard code equals SUCCESS. With a null error, the
 * code becomes 0, the message and detail are empty, and the list is empty. A map missing a key
 * yields null for that field.
 */
fun NPGetCloudSaveListListener.convertResult(
    saveLists: List<Map<String, String?>>?,
    error: NUIError?
) {
    val resultSet = if (error?.getStandardErrorCode() == NXToyErrorCode.SUCCESS.value) {
        NPGetCloudSaveListResult.ResultSet(
            saveLists?.map { map ->
                NPGetCloudSaveListResult.NPCloudSaveListInfo(
                    guid = map["guid"],
                    fileKey = map["fileKey"],
                    createdAt = map["createdAt"],
                    modifiedAt = map["modifiedAt"]
                )
            } ?: emptyList()
        )
    } else {
        null
    }

    onResult(
        NPGetCloudSaveListResult(
            error?.getStandardErrorCode() ?: 0,
            error?.getStandardErrorMessage() ?: "",
            error?.getStandardErrorDetail() ?: "",
            resultSet ?: NPGetCloudSaveListResult.ResultSet(emptyList())
        )
    )
}
