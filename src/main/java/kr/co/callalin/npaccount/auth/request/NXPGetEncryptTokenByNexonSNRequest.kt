package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import kr.co.callalin.npaccount.auth.result.NXPGetEncryptTokenByNexonSNResult
import com.callalin.core.session.NXToySessionManager

/**
 * Asks for the encrypted token of the signed-in Nexon account that its deletion page takes.
 */
class NXPGetEncryptTokenByNexonSNRequest : NXToyRequest(NXPGetEncryptTokenByNexonSNResult::class.java) {
    override val path: String = "/sdk/getEncryptTokenByNexonSN.nx"
    override val requestValues: Map<String, Any> = mapOf("npToken" to NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty())
}
