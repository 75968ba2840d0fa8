/*
 * Carries the npToken from the bolt server's answer. Unlike the country and maintenance answers,
 * it declares the PRIVATE crypto type.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response

import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase

/**
 * The new token of the account.
 */
data class NXPCreateNPTokenResponse(
    val result: Result = Result(),
) : NXPBoltResponseBase() {
    override val cryptoType: NXPCryptoType = NXPCryptoType.PRIVATE

    data class Result(
        val npToken: String = "",
    )
}
