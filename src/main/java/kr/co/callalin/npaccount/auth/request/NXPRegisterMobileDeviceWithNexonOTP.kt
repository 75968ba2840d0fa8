package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Registers this device for the account [memberSN] with the token the OTP page made.
 */
class NXPRegisterMobileDeviceWithNexonOTP(memberSN: Long, registrationToken: String, deviceIdentifier: String, authIdentifier: String, deviceUuid: String) :
    NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/registerMobileDeviceWithNexonOtp.nx"
    override val requestValues: Map<String, Any> = mapOf(
        "memberSN" to memberSN, "token" to registrationToken, "deviceIdentifier" to deviceIdentifier,
        "authIdentifier" to authIdentifier, "deviceUuid" to deviceUuid
    )
}
