package kr.co.callalin.npaccount.web.listener

import kr.co.callalin.npaccount.web.result.NXPToyWebResult

/**
 * Told what happened to a page of an in-app web (started, finished, failed); the engine bridge
 * hands it in.
 */
fun interface GSWebListener {
    fun onResult(result: NXPToyWebResult)
}
