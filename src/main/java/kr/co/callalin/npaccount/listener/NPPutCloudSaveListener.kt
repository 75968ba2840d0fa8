package kr.co.callalin.npaccount.listener

import kr.co.callalin.npaccount.games.result.NPCloudSaveResult

/**
 * Told the outcome of a cloud save put, in an NPCloudSaveResult.
 */
fun interface NPPutCloudSaveListener {
    fun onResult(result: NPCloudSaveResult)
}
