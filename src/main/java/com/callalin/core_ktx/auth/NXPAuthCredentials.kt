/*
 * Base credential that copies its provider's numeric code and optional email into an auth
 * credential request. Subclasses that add fields override prepareAuthCredentialRequest and must
 * call super because of @CallSuper. They may also override clear, which does nothing here.
 */
package com.callalin.core_ktx.auth

import androidx.annotation.CallSuper
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request.interfaces.NXPAuthCredentialRequest
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

@ExcludeFromDocs
open class NXPAuthCredentials(val providerCode: NXPAuthProviderCode, val email: String? = null) {
    @CallSuper
    @Throws(UnsupportedEncodingException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    open fun prepareAuthCredentialRequest(
        request: NXPAuthCredentialRequest,
    ) {
        // The this@NXPAuthCredentials qualifier is needed because request has properties with the
        // same names inside with. For example, Google sets providerCode to 103.
        with(request) {
            this.providerCode = this@NXPAuthCredentials.providerCode.value
            this.email = this@NXPAuthCredentials.email
        }
    }

    open fun clear() {}
}
