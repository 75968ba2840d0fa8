package kr.co.callalin.npaccount.listener

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Told the result of initialize; errorCode 0 means the SDK is ready.
 */
fun interface NXPToyInitializeListener {
    fun onResult(result: NXToyResult)
}
