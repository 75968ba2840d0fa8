package kr.co.callalin.npaccount.plate.result

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The game's information, each item under its name.
 */
class NXToyGameInfoResult : NXToyResult() {
    var result: Map<String, Any?> = emptyMap()
}
