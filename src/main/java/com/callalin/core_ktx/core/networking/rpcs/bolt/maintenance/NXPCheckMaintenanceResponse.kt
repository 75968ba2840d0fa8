/*
 * Carries the bolt server's maintenance answer: a flag, start and end times as strings, and a
 * message.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.maintenance

import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase

/**
 * Whether the service is under maintenance, and when and why.
 */
data class NXPCheckMaintenanceResponse(
    val result: Result = Result(),
) : NXPBoltResponseBase() {
    override val cryptoType: NXPCryptoType = NXPCryptoType.COMMON

    /**
     * A default Result reads as not under maintenance, with empty times and an empty message.
     */
    data class Result(
        val isMaintenance: Boolean = false,
        val startDate: String = "",
        val endDate: String = "",
        val message: String = "",
    )
}
