package com.callalin.platform.auth

import android.content.Context

/**
 * A provider whose access token can be renewed.
 */
interface NXPOAuth {
    fun refreshAccessToken(context: Context, callback: RefreshAccessTokenCallback)

    interface RefreshAccessTokenCallback {
        fun onSuccess(accessToken: String)

        fun onFailure(errorCode: Int, vendorErrorCode: String, errorMessage: String)
    }
}
