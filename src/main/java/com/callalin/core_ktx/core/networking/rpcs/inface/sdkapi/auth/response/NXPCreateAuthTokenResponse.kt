/*
 * Carries the new auth token, read from the JSON field auth_token into authToken, which may be
 * null.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.auth.response

import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiResponseBase
import com.google.gson.annotations.SerializedName

/**
 * The new auth token.
 */
data class NXPCreateAuthTokenResponse(
    val result: ResultSet = ResultSet()
) : NXPSdkApiResponseBase() {
    data class ResultSet(
        @SerializedName("auth_token")
        val authToken: String? = null
    )
}
