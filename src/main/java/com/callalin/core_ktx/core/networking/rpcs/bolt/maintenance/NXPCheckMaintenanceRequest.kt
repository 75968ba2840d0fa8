/*
 * Builds the bolt server's checkMaintenance call. The body is exactly the caller's map, so its
 * keys and values are whatever the game passes.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.maintenance

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.NXPRequestConfiguration
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * Asks whether the service is under maintenance; [values] are the game's own query values.
 */
class NXPCheckMaintenanceRequest(
    authRequestCredential: NXPAuthRequestCredential,
    requestConfiguration: NXPRequestConfiguration,
    private val values: Map<String, Any>
) : NXPBoltRequestBase(authRequestCredential, requestConfiguration) {
    override val path: String = "/toy/sdk/checkMaintenance"

    override val cryptoType: NXPCryptoType = NXPCryptoType.COMMON

    /**
     * Returns the same map object on each call and adds no keys of its own.
     */
    override fun messageBody(): Map<String, Any> = values
}
