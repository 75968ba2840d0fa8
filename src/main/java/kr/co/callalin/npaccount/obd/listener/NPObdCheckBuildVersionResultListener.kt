/*
 * A callback type, usable as a lambda, that takes an NPObdCheckBuildVersionResult.
 */
package kr.co.callalin.npaccount.obd.listener

import kr.co.callalin.npaccount.obd.result.NPObdCheckBuildVersionResult

/**
 * Told the result of checkBuildVersion.
 */
fun interface NPObdCheckBuildVersionResultListener {
    fun onResult(result: NPObdCheckBuildVersionResult)
}
