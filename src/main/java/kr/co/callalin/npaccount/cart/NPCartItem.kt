package kr.co.callalin.npaccount.cart

/**
 * Only meta is optional and mutable; productId and quantity are fixed once constructed.
 */
data class NPCartItem(
    /**
     * 카트에 추가할 상품 코드
     */
    val productId: String,

    /**
     * 카트에 추가할 상품 수량
     */
    val quantity: Int,

    var meta: String? = null
) {

}
