/*
 * Common parent type for the coupon response classes that implement NXPResponse.
 */
package com.callalin.core_ktx.core.networking.rpcs.coupon.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

abstract class NXPCouponResponseBase : NXPResponse
