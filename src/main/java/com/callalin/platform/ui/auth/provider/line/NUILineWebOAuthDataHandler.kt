package com.callalin.platform.ui.auth.provider.line

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import java.util.UUID

/**
 * One LINE web sign-in: the authorization page to open, with this attempt's state, and the
 * sign-in result its redirect carries back.
 */
class NUILineWebOAuthDataHandler(private val activity: Activity, savedState: String? = null) {
    companion object {
        private const val AUTHORIZE_URL = "https://access.line.me/oauth2/v2.1/authorize"
    }

    val state = savedState ?: UUID.randomUUID().toString()

    fun createLoginUri(): Uri = Uri.parse(AUTHORIZE_URL).buildUpon()
        .appendQueryParameter("response_type", "token")
        .appendQueryParameter("client_id", NXPApplicationConfigManager.getInstance().lineLoginChannelId)
        .appendQueryParameter("redirect_uri", "nexonlineauth://" + activity.packageName + "/complete")
        .appendQueryParameter("state", state)
        .appendQueryParameter("scope", "profile openid")
        .build()

    /**
     * The user's id and access token from the redirect's query [schemeData]; empty when it answers
     * another attempt's state.
     */
    fun createLoginResult(schemeData: String): Bundle {
        val query = Uri.parse("?$schemeData")
        if (query.getQueryParameter("state") != state) return bundleOf()
        return bundleOf("KEY_ID" to query.getQueryParameter("id"), "KEY_ACCESSTOKEN" to query.getQueryParameter("access_token"))
    }
}
