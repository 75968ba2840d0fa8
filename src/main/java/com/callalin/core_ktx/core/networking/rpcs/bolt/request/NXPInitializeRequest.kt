/*
 * Defines a POST to /sdk/enterToy.nx that sends mcc, mnc and the stored terms and policy API
 * versions, COMMON-encrypted, over the base's common headers.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.request

import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.NXPHttpMethod

class NXPInitializeRequest(
    val mnc: Int,
    val mcc: Int
) : NXPBoltRequestBase() {
    override var path = "/sdk/enterToy.nx"
    /**
     * Evaluated after the base init, so the version values are read at construction, not at send
     * time.
     */
    override var requestValues: Map<String, Any>? = mapOf(
        Pair("mcc", mcc),
        Pair("mnc", mnc),
        Pair("termsApiVer", NXToyCommonPreferenceController.getInstance().termsApiVer),
        Pair("policyApiVer", NXToyCommonPreferenceController.getInstance().policyApiVer)
    )
    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.POST
    override val cryptoType: NXPCryptoType
        get() = NXPCryptoType.COMMON
}
