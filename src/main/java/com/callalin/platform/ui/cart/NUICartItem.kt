package com.callalin.platform.ui.cart

/**
 * A product put in the cart: its code, how many and the game's meta.
 */
data class NUICartItem(
    val productId: String,
    val quantity: Int,
    val meta: String
) {
    fun toMap(): Map<String, Any> = mapOf("productId" to productId, "quantity" to quantity, "meta" to meta)
}
