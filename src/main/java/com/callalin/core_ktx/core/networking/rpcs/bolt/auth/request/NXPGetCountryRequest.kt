/*
 * Builds the bolt server's getCountry call, whose body carries the device's mobile network codes
 * under the COMMON crypto type.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.NXPRequestConfiguration
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * Asks for the country the device is in, from its network codes and address.
 */
class NXPGetCountryRequest(
    authRequestCredential: NXPAuthRequestCredential,
    requestConfiguration: NXPRequestConfiguration,
    private val mnc: Int,
    private val mcc: Int
) : NXPBoltRequestBase(authRequestCredential, requestConfiguration) {
    override val path: String = "/toy/sdk/getCountry"

    override val cryptoType: NXPCryptoType = NXPCryptoType.COMMON

    /**
     * The constructor takes mnc before mcc. Both codes go as numbers under their own keys, so
     * swapped arguments send the wrong codes without any error.
     */
    override fun messageBody(): Map<String, Any> = mapOf("mnc" to mnc, "mcc" to mcc)
}
