package kr.co.callalin.npaccount.plate.request

import com.callalin.core.requestpostman.request.NXToyRequest
import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult

/**
 * The game's information (its name, rating, maker, ...) that the base plate's game info shows.
 */
class NXToyGetGameInfoRequest : NXToyRequest(NXToyGameInfoResult::class.java) {
    override val path: String = "/sdk/getGameInfo.nx"
    override val requestValues: Map<String, Any> = emptyMap()
}
