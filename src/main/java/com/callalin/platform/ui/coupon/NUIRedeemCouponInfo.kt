package com.callalin.platform.ui.coupon

/**
 * A coupon to redeem: its order id and pin, and the character it is redeemed for.
 */
data class NUIRedeemCouponInfo(
    val orderId: String?,
    val pin: String?,
    val characterName: String?,
    val worldName: String?,
    val characterLevel: Int?,
    val characterClass: String?,
    val realmId: String?
)
