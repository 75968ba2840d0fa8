package com.callalin.core_ktx.core.networking.rpcs.incart

import com.callalin.core_ktx.core.networking.rpcs.coupon.NXPCouponRequestManager

/**
 * The cart API answers as the coupon API does (a plain JSON body, errors under the default field
 * names), so its requests go through the same manager.
 */
typealias NXPIncartRequestManager = NXPCouponRequestManager
