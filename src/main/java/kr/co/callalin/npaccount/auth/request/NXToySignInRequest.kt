package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core_ktx.core.extensions.isValidEmail
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request.interfaces.NXPAuthCredentialRequest
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult

/**
 * Signs the account of a credential in on this device: the login type, the provider's id and
 * password (or token), which the credential prepares, or the security token an OTP check gave.
 */
class NXToySignInRequest(private val loginType: Int) : NXToyRequest(ToyLoginResult::class.java), NXPAuthCredentialRequest {
    override var providerCode: Int = 0
    override var email: String? = null
    private var userID: String = ""
    private var password: String = ""
    var securityToken: String = ""

    /** the e-mail address the account signs in with: the provider's, or an e-mail id */
    val accountEmail: String? get() = email ?: userID.takeIf { it.isValidEmail() }

    override fun setUserID(userID: String) {
        this.userID = userID
    }

    override fun setPassword(password: String) {
        this.password = password
    }

    override val path: String = "/sdk/signIn.nx"
    override val requestValues: Map<String, Any>
        get() = mapOf(
            "loginType" to loginType,
            "providerCode" to providerCode,
            "id" to userID,
            "password" to password,
            "email" to email.orEmpty(),
            "securityToken" to securityToken,
            "uuid" to NXPCommonPreferenceController.uuid
        )
}
