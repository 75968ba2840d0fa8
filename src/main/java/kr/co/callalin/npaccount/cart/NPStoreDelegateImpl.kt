/*
 * Adapts the store delegate interface to NPStore by forwarding product lookups and payments to a
 * new NPStore and unpacking its results into plain code, text and detail callbacks. The cart id
 * given at construction is returned by getCartId and is also put into every purchase request.
 */
package kr.co.callalin.npaccount.cart

import android.app.Activity
import android.content.Context
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.cart.NUIStoreDelegate
import com.callalin.platform.ui.store.model.NUIPurchaseParams
import com.callalin.platform.ui.store.model.NUIPurchaseProduct
import kr.co.callalin.npaccount.store.NPStore
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult
import com.callalin.core.requestpostman.result.NXToyResult

@ExcludeFromDocs()
internal class NPStoreDelegateImpl(private val cartId:String = ""):NUIStoreDelegate {

    override fun getCartId(): String {
        return cartId
    }

    override fun getProducts(context: Context, productIds: List<String>, callback: (Int, String, String, List<Any>?) -> Unit) {
        val npStore = NPStore()

        // The result is cast to NXToyRequestProductsResult, so any other result type makes this
        // callback throw a ClassCastException.
        npStore.requestProduct(context, productIds, callback = { result ->
            result as NXToyRequestProductsResult
            callback(result.errorCode, result.errorText, result.errorDetail, result.result.products)
        })
    }

    override fun purchase(
        activity: Activity,
        products: List<Map<String, String>>,
        csMeta: String,
        servicePayload: String,
        callback: (Int, String, String) -> Unit
    ) {

        // Missing keys become an empty id or meta and a quantity of 0. A quantity that is not an
        // integer, such as "2.5", makes toInt throw NumberFormatException.
        val npPlatformProducts = products.map { product ->
            NUIPurchaseProduct().apply {
                this.productId = product["productId"] ?: ""
                this.quantity = product["quantity"]?.toInt() ?: 0
                this.meta = product["meta"] ?: ""
            }
        }

        val purchaseParams = NUIPurchaseParams.Builder(npPlatformProducts, csMeta, servicePayload, null, null, false, null, getCartId()).build()

        val npStore = NPStore()
        npStore.requestPayment(activity, purchaseParams, callback = { result ->
            result as NXToyResult
            callback(result.errorCode, result.errorText, result.errorDetail)
        })
    }
}
