package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request.interfaces

/**
 * A sign-in request that carries the provider, e-mail, id and password of the credential it is made from.
 */
interface NXPAuthCredentialRequest {
    var providerCode: Int
    var email: String?

    fun setUserID(userID: String)

    fun setPassword(password: String)
}
