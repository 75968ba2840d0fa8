/*
 * Three requests on this device's login history, each keyed by the uuid kept in
 * NXPCommonPreferenceController; none of them reads the session's npToken.
 */
package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController
import kr.co.callalin.npaccount.auth.result.NXPToyLoginHistoryResult

/**
 * Asks for the accounts signed in on this device.
 */
class NXPGetLoginHistoryRequest : NXToyRequest(NXPToyLoginHistoryResult::class.java) {
    override val path: String = "/sdk/getLoginHistory.nx"
    /**
     * The uuid is read once, when the request is built, so a later change to the stored uuid
     * doesn't reach an object already made.
     */
    override val requestValues: Map<String, Any> = mapOf("uuid" to NXPCommonPreferenceController.uuid)
}

/**
 * Deletes this device's login history.
 */
class NXPDeleteLoginHistoryRequest : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/deleteLoginHistory.nx"
    override val requestValues: Map<String, Any> = mapOf("uuid" to NXPCommonPreferenceController.uuid)
}

/**
 * Shows (1) or hides (0) this device's login history.
 */
class NXPUpdateExposureLoginHistoryRequest(isExposed: Int) : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/updateExposureLoginHistory.nx"
    /**
     * Any Int goes through as given; only 1 and 0 carry the meanings above.
     */
    override val requestValues: Map<String, Any> = mapOf("uuid" to NXPCommonPreferenceController.uuid, "isExposed" to isExposed)
}
