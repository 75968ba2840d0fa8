/*
 * Builds a POST that adds the products, each a map of its own values, to the cart whose id is in
 * the path.
 */
package com.callalin.core_ktx.core.networking.rpcs.incart.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod

class NXPAddCartItemRequest(cartId: String, products: List<Map<String, Any>>) : NXPIncartRequestBase() {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/incart/v1/carts/$cartId/products"
    override val requestValues: Map<String, Any> = mapOf("products" to products)
}
