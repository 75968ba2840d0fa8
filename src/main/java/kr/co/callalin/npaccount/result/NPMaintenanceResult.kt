package kr.co.callalin.npaccount.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Whether the service is under maintenance, and when and why.
 */
class NPMaintenanceResult : NXToyResult() {
    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        var isMaintenance: Boolean = false
        var startDate: String = ""
        var endDate: String = ""
        var message: String = ""
    }
}
