package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.urlcall.response

import com.google.gson.annotations.SerializedName
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiResponseBase

/**
 * The page (URL) of each call the server knows, by the call's name.
 */
data class NXPGetUrlCallSettingsResponse(
    val result: ResultSet
) : NXPSdkApiResponseBase() {
    data class ResultSet(
        @SerializedName("url_call_settings")
        val urlCallSettings: Map<String, String>
    )
}
