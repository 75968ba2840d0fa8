package kr.co.callalin.toy.listener

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Told the result of a call the game made; errorCode 0 is success.
 */
fun interface NPListener {
    fun onResult(result: NXToyResult)
}
