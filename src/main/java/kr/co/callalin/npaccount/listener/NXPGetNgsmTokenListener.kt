package kr.co.callalin.npaccount.listener

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Told the NGSM anti-cheat module's token, in an NPStringResult.
 */
fun interface NXPGetNgsmTokenListener {
    fun onResult(result: NXToyResult)
}
