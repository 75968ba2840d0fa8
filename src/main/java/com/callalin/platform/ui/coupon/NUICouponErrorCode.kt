/*
 * Coupon result codes; redeemCoupon compares server sdkResCode against Success's rawValue.
 */
package com.callalin.platform.ui.coupon

enum class NUICouponErrorCode(val rawValue: Int) {
    Success(0),
    InvalidParameter(67000)
}
