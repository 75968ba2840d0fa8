// Stand-in for the LINE SDK's API client: see com.linecorp.linesdk.LineApp.

package com.linecorp.linesdk.api

import android.content.Context
import android.net.Uri
import com.linecorp.linesdk.LineAccessToken
import com.linecorp.linesdk.LineApiError
import com.linecorp.linesdk.LineApp
import com.linecorp.linesdk.LineCredential
import com.linecorp.linesdk.LineProfile
import com.linecorp.linesdk.f_2
import com.linecorp.linesdk.g_2

class LineApiClientBuilder(private val context: Context, private val channelId: String) {
    fun build(): a = a(context, channelId)
}

/**
 * The LINE API client of a channel: the access token the last sign-in kept, and LINE's profile,
 * token check and sign-out for it.
 */
class a internal constructor(context: Context, channelId: String) {
    private val store = tokenStore(context, channelId)

    private fun token(): String? = store.getString(KEY_ACCESS_TOKEN, null)

    private fun <R> withToken(call: (String) -> f_2<R>): f_2<R> =
        token()?.let(call) ?: f_2(g_2.INTERNAL_ERROR, null, LineApiError("no access token"))

    fun getCurrentAccessToken(): f_2<LineAccessToken> = withToken { f_2(g_2.SUCCESS, LineAccessToken(it), LineApiError.DEFAULT) }

    fun getProfile(): f_2<LineProfile> = withToken { token ->
        LineApp.call("/line/profile", null, token) {
            LineProfile(it.getString("userId"), it.getString("displayName"), it.optString("pictureUrl").takeIf(String::isNotEmpty)?.let(Uri::parse))
        }
    }

    /** the token is valid while LINE answers its profile */
    fun verifyToken(): f_2<LineCredential> = withToken { token -> LineApp.call("/line/profile", null, token) { LineCredential(LineAccessToken(token)) } }

    /** revokes the token with LINE and forgets it */
    fun logout(): f_2<*> = withToken { token -> LineApp.call("/line/revoke", "", token) {} }.also { store.edit().remove(KEY_ACCESS_TOKEN).apply() }

    companion object {
        const val KEY_ACCESS_TOKEN = "accessToken"

        internal fun tokenStore(context: Context, channelId: String) =
            context.getSharedPreferences("com.linecorp.linesdk.accesstoken.$channelId", Context.MODE_PRIVATE)
    }
}
