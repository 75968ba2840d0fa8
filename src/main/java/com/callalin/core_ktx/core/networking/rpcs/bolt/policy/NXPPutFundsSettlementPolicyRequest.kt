package com.callalin.core_ktx.core.networking.rpcs.bolt.policy

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.NXPRequestConfiguration
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * Checks the signed-in user's birth date ([birth], yyyyMMdd) under the funds settlement policy of
 * the device's network ([mcc], [mnc]).
 */
class NXPPutFundsSettlementPolicyRequest(
    authRequestCredential: NXPAuthRequestCredential,
    requestConfiguration: NXPRequestConfiguration,
    private val mcc: Int,
    private val mnc: Int,
    private val birth: String,
) : NXPBoltRequestBase(authRequestCredential, requestConfiguration) {
    override val path: String = "/toy/sdk/putFundsSettlementPolicy"

    override val cryptoType: NXPCryptoType = NXPCryptoType.COMMON

    override fun messageBody(): Map<String, Any> = mapOf("mcc" to mcc, "mnc" to mnc, "birth" to birth)
}
