/*
 * Wraps three cart calls as suspend functions: create a cart for a shop, add products to a cart,
 * and count its products. Each one builds a request object and creates a new
 * NXPIncartRequestManager for that call alone. It then returns whatever Result execute produces,
 * decoded into the given response class, so no manager state is kept between calls.
 */
package com.callalin.core_ktx.cart

import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse
import com.callalin.core_ktx.core.networking.rpcs.incart.NXPIncartRequestManager
import com.callalin.core_ktx.core.networking.rpcs.incart.request.NXPAddCartItemRequest
import com.callalin.core_ktx.core.networking.rpcs.incart.request.NXPGetCartProductCountRequest
import com.callalin.core_ktx.core.networking.rpcs.incart.request.NXPInitCartRequest
import com.callalin.core_ktx.core.networking.rpcs.incart.response.NXPGetCartProductCountResponse
import com.callalin.core_ktx.core.networking.rpcs.incart.response.NXPInitCartResponse

/**
 * NXCart 처리를 담당하는 class
 */
class NXPCart {
    /**
     * [incart] sdk 사용을 위함
     */
    companion object {
        /**
         * Kept in the companion, so one value is shared by every NXPCart instance and can be
         * reassigned from anywhere.
         */
        var incartApiKey: String = ""
    }

    /**
     * cart 처리 초기화 함수
     */
    suspend fun initCart(shopId: String): Result<NXPInitCartResponse> {
        val request = NXPInitCartRequest(shopId)
        val cartManager: NXPNetworkManager = NXPIncartRequestManager()
        return cartManager.execute(request, NXPInitCartResponse::class.java)
    }

    /**
     * 상품 추가
     */
    suspend fun addCartItem(
        cartId: String,
        products: List<Map<String, Any>>,
    ): Result<NXPEmptyResponse> {
        // Each product map is handed to the request unchanged; the code here checks neither its
        // keys nor whether the list is empty.
        val request = NXPAddCartItemRequest(cartId, products)
        val cartManager: NXPNetworkManager = NXPIncartRequestManager()
        return cartManager.execute(request, NXPEmptyResponse::class.java)
    }

    /**
     * 장바구니 개수 반환하는 함수
     */
    suspend fun getCartProductCount(cartId: String): Result<NXPGetCartProductCountResponse> {
        val request = NXPGetCartProductCountRequest(cartId)
        val cartManager: NXPNetworkManager = NXPIncartRequestManager()
        return cartManager.execute(request, NXPGetCartProductCountResponse::class.java)
    }
}
