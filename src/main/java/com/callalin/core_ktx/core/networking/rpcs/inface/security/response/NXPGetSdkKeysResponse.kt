package com.callalin.core_ktx.core.networking.rpcs.inface.security.response

import com.google.gson.annotations.SerializedName
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiResponseBase

/**
 * The key of each SDK service, by its name ("incart", "boara").
 */
data class NXPGetSdkKeysResponse(
    val result: ResultSet
) : NXPSdkApiResponseBase() {
    data class ResultSet(
        @SerializedName("sdk_keys")
        val sdkKeys: Map<String, String>
    )
}
