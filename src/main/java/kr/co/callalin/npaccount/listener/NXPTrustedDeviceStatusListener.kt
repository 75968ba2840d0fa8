package kr.co.callalin.npaccount.listener

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Told this device's trusted-device status, in an NPStringResult
 * (REGISTERED, NOT_REGISTERED_DEVICE, NOT_REGISTERED_ANY_DEVICE, CAN_NOT_REGISTER_ANYMORE), or the error.
 */
fun interface NXPTrustedDeviceStatusListener {
    fun onResult(result: NXToyResult)
}
