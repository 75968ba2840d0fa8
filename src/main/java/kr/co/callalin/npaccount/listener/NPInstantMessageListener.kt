package kr.co.callalin.npaccount.listener

import kr.co.callalin.npaccount.livestream.result.NPInstantMessageResult

/**
 * Told each instant message of the subscribed topics, in an NPInstantMessageResult.
 */
fun interface NPInstantMessageListener {
    fun onResult(result: NPInstantMessageResult)
}
