package kr.co.callalin.npaccount.listener

import kr.co.callalin.npaccount.games.result.NPCloudSaveResult

/**
 * Told the outcome of a cloud save get, with its data,, in an NPCloudSaveResult.
 */
fun interface NPGetCloudSaveListener {
    fun onResult(result: NPCloudSaveResult)
}
