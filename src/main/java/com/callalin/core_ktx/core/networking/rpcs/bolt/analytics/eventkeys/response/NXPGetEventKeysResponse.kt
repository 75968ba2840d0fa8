package com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.response

import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase

/**
 * The service's marketing tools (e.g. "firebase", "nxlog") and its event keys: for each event
 * title, the key each tool logs it under (e.g. "fAKey", "nxLogKey").
 */
data class NXPGetEventKeysResponse(
    val result: Result? = null,
) : NXPBoltResponseBase() {
    override val cryptoType: NXPCryptoType = NXPCryptoType.COMMON

    data class Result(
        val marketingTool: List<String>? = null,
        val eventKeys: List<Map<String, String>>? = null,
    )
}
