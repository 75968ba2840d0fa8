package kr.co.callalin.npaccount.listener

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Told the parent's verified identity (its iivKey) in an NPStringResult, or why it was not
 * verified.
 */
fun interface NPVerifyParentalIdentityListener {
    fun onResult(result: NXToyResult)
}
