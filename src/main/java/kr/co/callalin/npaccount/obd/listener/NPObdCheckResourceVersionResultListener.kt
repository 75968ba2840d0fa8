/*
 * A callback type, usable as a lambda, that takes an NPObdCheckResourceVersionResult.
 */
package kr.co.callalin.npaccount.obd.listener

import kr.co.callalin.npaccount.obd.result.NPObdCheckResourceVersionResult

/**
 * Told the result of checkResourceVersion.
 */
fun interface NPObdCheckResourceVersionResultListener {
    fun onResult(result: NPObdCheckResourceVersionResult)
}
