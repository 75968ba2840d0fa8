package kr.co.callalin.npaccount.listener

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Told the app set id (the id for the vendor) and its scope, in an NPAppSetIdResult.
 */
fun interface NXPToyIDFVListener {
    fun onResult(result: NXToyResult)
}
