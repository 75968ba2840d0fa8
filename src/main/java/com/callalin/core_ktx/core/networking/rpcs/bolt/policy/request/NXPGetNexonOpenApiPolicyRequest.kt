/*
 * Builds the bolt server's call to read the open API policy. It takes only the credential and
 * configuration the base needs, and its body is empty.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.policy.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.NXPRequestConfiguration
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * Reads the signed-in user's open API policy.
 */
class NXPGetNexonOpenApiPolicyRequest(
    authRequestCredential: NXPAuthRequestCredential,
    requestConfiguration: NXPRequestConfiguration,
) : NXPBoltRequestBase(authRequestCredential, requestConfiguration) {
    override val path: String = "/toy/sdk/getNexonOpenApiPolicy"

    override val cryptoType: NXPCryptoType = NXPCryptoType.COMMON

    /**
     * emptyMap returns a shared empty instance, so no new map is built on each call.
     */
    override fun messageBody(): Map<String, Any> = emptyMap()
}
