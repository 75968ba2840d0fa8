package kr.co.callalin.npaccount.listener

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Told each detection of the NGSM anti-cheat module, in an NPStringResult with its name.
 */
fun interface NPNgsListener {
    fun onResult(result: NXToyResult)
}
