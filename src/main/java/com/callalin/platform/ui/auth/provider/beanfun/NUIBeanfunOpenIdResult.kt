/*
 * Holds a Beanfun OpenID response; Gson maps the capitalised JSON keys onto these fields.
 */
package com.callalin.platform.ui.auth.provider.beanfun

import com.google.gson.annotations.SerializedName

data class NUIBeanfunOpenIdResult (
    @SerializedName("AccessToken")
    val accessToken: String,
    @SerializedName("ResultCode")
    val resultCode: String,
    @SerializedName("ResultErrorMessage")
    val resultErrorMessage: String
)
