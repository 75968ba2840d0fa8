/*
 * Builds the bolt server's call to set the open API policy, which sends one state number under the
 * COMMON crypto type.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.policy.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.NXPRequestConfiguration
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * Sets the signed-in user's open API policy to [state] (1 enabled, 2 disabled).
 */
class NXPSetNexonOpenApiPolicyRequest(
    authRequestCredential: NXPAuthRequestCredential,
    requestConfiguration: NXPRequestConfiguration,
    private val state: Int,
) : NXPBoltRequestBase(authRequestCredential, requestConfiguration) {
    override val path: String = "/toy/sdk/setNexonOpenApiPolicy"

    override val cryptoType: NXPCryptoType = NXPCryptoType.COMMON

    /**
     * state is sent as passed, with no mapping, so 1 and 2 here are the server's own numbers for
     * enabled and disabled.
     */
    override fun messageBody(): Map<String, Any> = mapOf("state" to state)
}
