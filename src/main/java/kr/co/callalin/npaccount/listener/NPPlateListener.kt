package kr.co.callalin.npaccount.listener

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Told when the base plate closes (success), fails to load (the error), or hands the game a meta
 * recipe's meta (in the detail).
 */
fun interface NPPlateListener {
    fun onResult(result: NXToyResult)
}
