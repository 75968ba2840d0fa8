package kr.co.callalin.npaccount.listener

import kr.co.callalin.npaccount.promotion.result.NPEventBuilderResult

/**
 * Told how the event builder page ended.
 */
fun interface NPEventBuilderListener {
    fun onResult(result: NPEventBuilderResult)
}
