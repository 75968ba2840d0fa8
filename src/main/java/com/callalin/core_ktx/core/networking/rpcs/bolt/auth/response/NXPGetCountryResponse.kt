/*
 * Carries the country the bolt server gives back for a getCountry call, under the COMMON crypto
 * type.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response

import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase

/**
 * The country the device is in.
 */
data class NXPGetCountryResponse(
    val result: Result = Result(),
) : NXPBoltResponseBase() {
    override val cryptoType: NXPCryptoType = NXPCryptoType.COMMON

    /**
     * country defaults to an empty string.
     */
    data class Result(
        val country: String = "",
    )
}
