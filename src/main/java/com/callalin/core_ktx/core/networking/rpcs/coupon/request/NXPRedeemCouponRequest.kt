/*
 * Builds the POST request that redeems a coupon pin for an order. It sends the order id, the pin
 * and optional character fields, and takes its headers and URL from the base class.
 */
package com.callalin.core_ktx.core.networking.rpcs.coupon.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod

class NXPRedeemCouponRequest(
    orderId: String,
    pin: String,
    gcName: String?,
    worldName: String?,
    gcLevel: Int?,
    gcClass: String?,
    realmId: String?
) : NXPCouponRequestBase() {

    override val additionalHeaders: MutableMap<String, Any>? = null
    override val pathVariable: MutableList<Pair<String, Any>>? = null
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/v1/sdk/pins/use"

    /**
     * Null optional arguments become empty strings, or 0 for gcLevel, so all seven keys are always
     * present.
     */
    override var requestValues: Map<String, Any> = mapOf(
        "orderId" to orderId,
        "pin" to pin,
        "gcName" to (gcName ?: ""),
        "worldName" to (worldName ?: ""),
        "gcLevel" to (gcLevel ?: 0),
        "gcClass" to (gcClass ?: ""),
        "realmId" to (realmId ?: "")
    )
}
