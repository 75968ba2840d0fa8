/*
 * Builds a POST to the carts path that creates a cart, sending shopId as its only value.
 */
package com.callalin.core_ktx.core.networking.rpcs.incart.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod

class NXPInitCartRequest(shopId: String) : NXPIncartRequestBase() {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/incart/v1/carts"
    override val requestValues: Map<String, Any> = mapOf("shopId" to shopId)
}
