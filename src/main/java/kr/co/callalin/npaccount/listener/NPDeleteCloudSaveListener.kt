package kr.co.callalin.npaccount.listener

import kr.co.callalin.npaccount.games.result.NPCloudSaveResult

/**
 * Told the outcome of a cloud save delete, in an NPCloudSaveResult.
 */
fun interface NPDeleteCloudSaveListener {
    fun onResult(result: NPCloudSaveResult)
}
