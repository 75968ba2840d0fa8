/*
 * Two callback types, each usable as a lambda: one gets a cart init result, the other a cart
 * product count.
 */
package kr.co.callalin.npaccount.listener

import kr.co.callalin.npaccount.auth.result.NPGetCartProductCountResult
import kr.co.callalin.npaccount.auth.result.NPInitCartResult

fun interface NXPInitCartListener {
    fun onResult(result: NPInitCartResult)
}

fun interface NXPGetCartProductCountListener {
    fun onResult(result: NPGetCartProductCountResult)
}
