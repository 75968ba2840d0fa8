package com.callalin.core_ktx.core.networking.rpcs.bolt.policy

import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase

/**
 * Whether the birth date checked lets the user buy (isSubscription 1).
 */
data class NXPPutFundsSettlementPolicyResponse(
    val result: Result? = null,
) : NXPBoltResponseBase() {
    override val cryptoType: NXPCryptoType = NXPCryptoType.COMMON

    data class Result(val isSubscription: Int = 0)
}
