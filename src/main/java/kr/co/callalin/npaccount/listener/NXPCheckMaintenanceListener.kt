package kr.co.callalin.npaccount.listener

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Told whether the service is under maintenance, in an NPMaintenanceResult.
 */
fun interface NXPCheckMaintenanceListener {
    fun onResult(result: NXToyResult)
}
