package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import kr.co.callalin.npaccount.auth.result.NXPGetJoinServiceListByNpsnResult

/**
 * Asks for the services (games) the user [npsn] has joined.
 */
class NXPGetJoinServiceListByNpsnRequest(npsn: Int) : NXToyRequest(NXPGetJoinServiceListByNpsnResult::class.java) {
    override val path: String = "/sdk/getJoinServiceListByNpsn.nx"
    override val requestValues: Map<String, Any> = mapOf("npsn" to npsn)
}
