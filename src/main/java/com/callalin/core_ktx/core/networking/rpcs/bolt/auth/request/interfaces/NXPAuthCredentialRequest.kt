package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request.interfaces

/**
 * A sign-in request that carries the provider and e-mail of the credential it is made from.
 */
interface NXPAuthCredentialRequest {
    var providerCode: Int
    var email: String?
}
