package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager

/**
 * Signs the signed-in user out on the server; a play-now device's identifier, if given, is
 * withdrawn with it.
 */
class NXToyLogoutSVCRequest(credential: NXPAuthRequestCredential, withdrawDeviceIdentifier: String?) : NXToyRequest(NXToyResult::class.java) {
    /** the signed-in user's sign-out; the other form signs out the account of [credential], such as a cached one */
    constructor(withdrawDeviceIdentifier: String?) : this(NXToySessionManager.getInstance().authRequestCredential, withdrawDeviceIdentifier)

    override val path: String = "/sdk/signOut.nx"
    override val requestValues: Map<String, Any> = mapOf(
        "npToken" to credential.npToken.orEmpty(),
        "withdrawDeviceIdentifier" to withdrawDeviceIdentifier.orEmpty()
    )
}
