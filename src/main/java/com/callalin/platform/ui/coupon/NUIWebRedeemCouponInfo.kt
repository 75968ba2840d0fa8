package com.callalin.platform.ui.coupon

/**
 * The character a coupon entered on the coupon web page is redeemed for.
 */
data class NUIWebRedeemCouponInfo(
    val characterName: String?,
    val worldName: String?,
    val regionId: String?,
    val regionName: String?,
    val realmId: String?,
    val characterLevel: Int?,
    val characterClass: String?
)
