package com.callalin.platform.ui.cart

import android.app.Activity
import android.content.Context

/**
 * The game's store, as the cart page reaches it: the cart shown, its products, and the purchase
 * of what is in it. Each callback takes the error code, text and detail first.
 */
interface NUIStoreDelegate {
    fun getCartId(): String

    fun getProducts(context: Context, productIds: List<String>, callback: (Int, String, String, List<Any>?) -> Unit)

    fun purchase(
        activity: Activity,
        products: List<Map<String, String>>,
        csMeta: String,
        servicePayload: String,
        callback: (Int, String, String) -> Unit
    )
}
