// Stand-in for the LINE SDK's sign-in: see com.linecorp.linesdk.LineApp. Its activity is the LINE
// app's sign-in, which signs LineApp.signInUser in and keeps the token for the channel's API client.

package com.linecorp.linesdk.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.linecorp.linesdk.LineAccessToken
import com.linecorp.linesdk.LineApiError
import com.linecorp.linesdk.LineApp
import com.linecorp.linesdk.LineCredential
import com.linecorp.linesdk.LineIdToken
import com.linecorp.linesdk.LineProfile
import com.linecorp.linesdk.api.a as LineApiClient
import com.linecorp.linesdk.g_2
import com.linecorp.linesdk.p
import java.net.URLEncoder
import kotlin.concurrent.thread

class LineAuthenticationParams(val scopes: List<p>) {
    class c_2 {
        private var scopes: List<p> = emptyList()

        fun scopes(scopes: List<p>) = apply { this.scopes = scopes }

        fun build() = LineAuthenticationParams(scopes)
    }
}

class LineLoginResult(
    val responseCode: g_2,
    val lineCredential: LineCredential? = null,
    val lineProfile: LineProfile? = null,
    val lineIdToken: LineIdToken? = null,
    val errorData: LineApiError = LineApiError.DEFAULT
)

/** the sign-in's entry points */
object a {
    @JvmStatic
    fun getLoginIntent(context: Context, channelId: String, params: LineAuthenticationParams): Intent =
        Intent(context, LineAuthenticationActivity::class.java)
            .putExtra(EXTRA_CHANNEL_ID, channelId)
            .putExtra(EXTRA_SCOPES, params.scopes.joinToString(" "))

    @JvmStatic
    fun getLoginResultFromIntent(intent: Intent?): LineLoginResult {
        val code = intent?.getStringExtra(EXTRA_CODE)?.let(g_2::valueOf) ?: return LineLoginResult(g_2.INTERNAL_ERROR, errorData = LineApiError("no result"))
        if (code != g_2.SUCCESS) return LineLoginResult(code, errorData = LineApiError(intent.getStringExtra(EXTRA_ERROR).orEmpty()))
        val user = intent.getStringExtra(EXTRA_USER_ID).orEmpty()
        return LineLoginResult(
            code,
            LineCredential(LineAccessToken(intent.getStringExtra(EXTRA_TOKEN).orEmpty())),
            LineProfile(user, intent.getStringExtra(EXTRA_NAME).orEmpty(), null),
            LineIdToken(intent.getStringExtra(EXTRA_EMAIL))
        )
    }

    internal const val EXTRA_CHANNEL_ID = "channelId"
    internal const val EXTRA_SCOPES = "scopes"
    internal const val EXTRA_CODE = "code"
    internal const val EXTRA_ERROR = "error"
    internal const val EXTRA_TOKEN = "accessToken"
    internal const val EXTRA_USER_ID = "userId"
    internal const val EXTRA_NAME = "displayName"
    internal const val EXTRA_EMAIL = "email"
}

/**
 * The LINE app's sign-in: the user signs in (or cancels), LINE's token endpoint gives them a token,
 * which is kept for the channel, and the activity finishes with the result.
 */
class LineAuthenticationActivity : Activity() {
    /**
     * Unlike the LINE SDK, whose sign-in opens the LINE app or a browser for the user, this stub
     * shows nothing: it signs in LineApp.signInUser through the token endpoint on a background
     * thread, and a null user finishes at once as a cancel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val channelId = intent.getStringExtra(a.EXTRA_CHANNEL_ID).orEmpty()
        val scopes = intent.getStringExtra(a.EXTRA_SCOPES).orEmpty().split(' ')
        val user = LineApp.signInUser ?: return finish(Intent().putExtra(a.EXTRA_CODE, g_2.CANCEL.name).putExtra(a.EXTRA_ERROR, "user canceled"))
        thread {
            val answer = LineApp.call("/line/token", "user=" + URLEncoder.encode(user, "UTF-8"), null) { it }
            runOnUiThread {
                if (!answer.isSuccess()) return@runOnUiThread finish(Intent().putExtra(a.EXTRA_CODE, answer.responseCode.name).putExtra(a.EXTRA_ERROR, "${answer.errorData}"))
                val token = answer.getResponseData()
                LineApiClient.tokenStore(this, channelId).edit().putString(LineApiClient.KEY_ACCESS_TOKEN, token.getString("access_token")).apply()
                finish(Intent().putExtra(a.EXTRA_CODE, g_2.SUCCESS.name)
                    .putExtra(a.EXTRA_TOKEN, token.getString("access_token"))
                    .putExtra(a.EXTRA_USER_ID, token.getString("userId"))
                    .putExtra(a.EXTRA_NAME, token.getString("displayName"))
                    .putExtra(a.EXTRA_EMAIL, token.optString("email").takeIf { p.OC_EMAIL.name in scopes }))
            }
        }
    }

    private fun finish(result: Intent) {
        setResult(RESULT_OK, result)
        finish()
    }
}
