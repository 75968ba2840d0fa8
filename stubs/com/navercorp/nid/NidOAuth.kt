// Stand-in for the Naver login SDK (com.navercorp.nid), which no registry serves: only the members
// the SDK's Naver provider calls. It answers as the Naver app does: the user it is told signs in
// (null cancels) and gets a token from Naver's token endpoint, which the stand-in server serves.

package com.navercorp.nid

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.navercorp.nid.core.data.datastore.NidOAuthInitializingCallback
import com.navercorp.nid.core.data.errorcode.NidOAuthErrorCode
import com.navercorp.nid.oauth.domain.enum_.NidOAuthLoginState
import com.navercorp.nid.oauth.util.NidOAuthCallback
import com.navercorp.nid.profile.domain.vo.NidProfile
import com.navercorp.nid.profile.util.NidProfileCallback
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread
import org.json.JSONObject

object NidOAuth {
    /** Naver's servers: the stand-in server's URL */
    @JvmStatic
    var serverUrl: String = ""

    /** the Naver user who signs in on the Naver app when asked; null cancels */
    @JvmStatic
    var signInUser: String? = null

    private var accessToken: String? = null
    private val main = Handler(Looper.getMainLooper())

    var state: NidOAuthLoginState = NidOAuthLoginState.NEED_INIT
        private set

    fun initialize(context: Context, clientId: String, clientSecret: String, clientName: String, callback: NidOAuthInitializingCallback) {
        state = if (accessToken == null) NidOAuthLoginState.NEED_LOGIN else NidOAuthLoginState.OK
        callback.onSuccess()
    }

    fun getAccessToken(): String? = accessToken

    private fun call(path: String, body: String?, token: String?): JSONObject {
        val connection = URL(serverUrl + path).openConnection() as HttpURLConnection
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        body?.let {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { out -> out.write(it.toByteArray()) }
        }
        return JSONObject(connection.inputStream.use { String(it.readBytes()) })
    }

    fun requestLogin(context: Context, callback: NidOAuthCallback) {
        val user = signInUser ?: return callback.onFailure(NidOAuthErrorCode.CLIENT_USER_CANCEL.code, "user canceled")
        thread {
            val answer = runCatching { call("/naver/token", "user=" + URLEncoder.encode(user, "UTF-8"), null) }
            main.post {
                answer.onSuccess {
                    accessToken = it.getString("access_token")
                    state = NidOAuthLoginState.OK
                    callback.onSuccess()
                }.onFailure { callback.onFailure(NidOAuthErrorCode.SDK_EXECUTION_ERROR.code, it.toString()) }
            }
        }
    }

    fun getUserProfile(callback: NidProfileCallback<NidProfile>) {
        val token = accessToken
        thread {
            val answer = runCatching { call("/naver/me", null, token) }
            main.post {
                answer.onSuccess { callback.onSuccess(NidProfile.of(it)) }
                    .onFailure { callback.onFailure(NidOAuthErrorCode.SDK_EXECUTION_ERROR.code, it.toString()) }
            }
        }
    }

    fun logout(callback: NidOAuthCallback) {
        accessToken = null
        state = NidOAuthLoginState.NEED_LOGIN
        callback.onSuccess()
    }
}
