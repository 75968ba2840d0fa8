package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.promotion

import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiResponseBase

/**
 * The promotions or banners, each as the server describes it.
 */
data class NXPPromotionListResponse(val result: List<Map<String, Any?>> = emptyList()) : NXPSdkApiResponseBase()
