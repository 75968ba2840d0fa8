package com.callalin.core_ktx.core.networking.rpcs.inface.security.response

import com.google.gson.annotations.SerializedName
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiResponseBase

/**
 * This device's trusted-device status number and how many devices a user may register.
 */
data class NXPValidateTrustedDeviceResponse(
    val result: ResultSet
) : NXPSdkApiResponseBase() {
    data class ResultSet(
        val status: Int,
        @SerializedName("max_device_count")
        val maxDeviceCount: Int
    )
}
