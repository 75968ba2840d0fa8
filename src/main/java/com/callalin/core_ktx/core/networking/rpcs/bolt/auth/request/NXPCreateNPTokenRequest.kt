/*
 * A Bolt request that posts to /toy/sdk/createNPToken with PRIVATE encryption. Its body sends only
 * the token that the base request holds.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.NXPRequestConfiguration
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * Issues a new token for the account of [requestCredential], whose token has expired.
 */
class NXPCreateNPTokenRequest(
    requestCredential: NXPAuthRequestCredential,
    requestConfiguration: NXPRequestConfiguration
) : NXPBoltRequestBase(requestCredential, requestConfiguration) {
    override val path: String = "/toy/sdk/createNPToken"

    override val cryptoType: NXPCryptoType = NXPCryptoType.PRIVATE

    /**
     * npToken is inherited from NXPBoltRequestBase and read each time the body is built, so its
     * value at that moment is what gets sent.
     */
    override fun messageBody(): Map<String, Any> = mapOf("npToken" to npToken)
}
