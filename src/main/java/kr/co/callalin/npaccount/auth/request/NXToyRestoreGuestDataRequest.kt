package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.session.NXToySessionManager
import kr.co.callalin.npaccount.auth.result.NXToyRestoreGuestDataResult

/**
 * Restores the guest of the backup code [mgToken] on this device, in place of the guest signed in
 * there: this device's guest id [guestUserId] signs in to it from now on.
 */
class NXToyRestoreGuestDataRequest(mgToken: String, guestUserId: String) : NXToyRequest(NXToyRestoreGuestDataResult::class.java) {
    override val path: String = "/sdk/restoreGuestData.nx"
    override val requestValues: Map<String, Any> = mapOf(
        "npToken" to NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty(),
        "mgToken" to mgToken,
        "id" to guestUserId
    )
}
