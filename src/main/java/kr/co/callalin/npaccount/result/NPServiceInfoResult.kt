/*
 * A result type whose result field holds service ids, store, country and feature flags. Each field
 * starts as an empty string, zero or false until it is filled.
 */
package kr.co.callalin.npaccount.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The service as the configuration and the server describe it.
 */
class NPServiceInfoResult : NXToyResult() {
    /**
     * Starts as a new ResultSet, so this field is never null, even before anything is filled.
     */
    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        var serviceId: String = ""
        var clientId: String = ""
        var gameId: String = ""
        var storeType: String = ""
        var country: String = ""
        var authenticationEnvironment: Int = 0
        var canDeleteGlobalAccount: Boolean = false
        var useNexonOTP: Boolean = false
        var useArena2FA: Boolean = false
    }
}
