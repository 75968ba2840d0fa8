package kr.co.callalin.npaccount.promotion.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * How the event builder page ended: its code and message, and what the page handed the game (its
 * meta, product id and link type), null when it handed nothing.
 */
class NPEventBuilderResult(resultCode: Int, errorMessage: String?, var result: ResultSet?) : NXToyResult(resultCode, errorMessage, null) {
    class ResultSet : NXClassInfo() {
        var meta: String? = null
        var pid: String? = null
        var linkType: Int = 0
    }
}
