/*
 * Holds a coupon redeem reply. SerializedName maps snake_case keys such as trace_id onto these
 * properties. detail and data stay untyped JsonElement trees for callers to read.
 */
package com.callalin.core_ktx.core.networking.rpcs.coupon.response

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class NXPRedeemCouponResponse(
    val code: String,
    val message: String,
    @SerializedName("trace_id")
    val traceId: String,
    @SerializedName("request_id")
    val requestId: String,
    val detail: JsonElement,
    @SerializedName("svc_code")
    val svcCode: Int,
    @SerializedName("sdk_res_code")
    val sdkResCode: Long,
    val data: JsonElement
) : NXPCouponResponseBase()
