package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import kr.co.callalin.npaccount.auth.result.NXPValidateNexonOtpSecurityInfoResult

/**
 * Has the server check the completion token an OTP (or Arena 2FA) page gave for an account.
 */
class NXPValidateSecurityInfoWithNexonOtpRequest private constructor(override val requestValues: Map<String, Any>) :
    NXToyRequest(NXPValidateNexonOtpSecurityInfoResult::class.java) {
    override val path: String = "/sdk/validateSecurityInfoWithNexonOtp.nx"

    /** the Nexon account [memberSN], checked by the client [authIdentifier] */
    constructor(memberSN: Long, authIdentifier: String, completionToken: String) :
        this(mapOf("memberSN" to memberSN, "authIdentifier" to authIdentifier, "completionToken" to completionToken))

    /** the Arena user [globalUserNo] on the device [deviceIdentifier] */
    constructor(globalUserNo: String, deviceIdentifier: String, completionToken: String) :
        this(mapOf("globalUserNo" to globalUserNo, "deviceIdentifier" to deviceIdentifier, "completionToken" to completionToken))
}
