/*
 * Builds a GET for how many products the cart holds. cartId sits in the path, and no request
 * values are sent.
 */
package com.callalin.core_ktx.core.networking.rpcs.incart.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod

class NXPGetCartProductCountRequest(cartId: String) : NXPIncartRequestBase() {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
    override val path: String = "/incart/v1/carts/$cartId/products/count"
    override val requestValues: Map<String, Any>? = null
}
