package kr.co.callalin.npaccount.listener

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Told the guest backup code that was issued, in an NXToyCreateMGTokenResult, or why none was.
 */
fun interface NXPToyCreateMGTokenListener {
    fun onResult(result: NXToyResult)
}
