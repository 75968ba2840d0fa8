package com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.NXPRequestConfiguration
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * Asks for the service's marketing tools and the key each of them gives every event title.
 */
class NXPGetEventKeysRequest(
    authRequestCredential: NXPAuthRequestCredential,
    configuration: NXPRequestConfiguration
) : NXPBoltRequestBase(authRequestCredential, configuration) {
    override val path: String = "/toy/sdk/getEventKeys"

    override val cryptoType: NXPCryptoType = NXPCryptoType.COMMON

    override fun messageBody(): Map<String, Any> = emptyMap()
}
