// Stand-in for the LINE SDK (com.linecorp.linesdk), a vendor sign-in service: only the members the
// SDK's LINE provider NXPLine calls, under the shortened names it imports (f_2 is the API's response,
// g_2 its response code, p a scope). The LINE app signs in the user it is told (null cancels), and
// LINE's token and profile endpoints, which the stand-in server serves, answer for that user's token.

package com.linecorp.linesdk

import android.net.Uri
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * The LINE app and servers that the stand-in answers as.
 */
object LineApp {
    /** LINE's servers: the stand-in server's URL */
    @JvmStatic
    var serverUrl: String = ""

    /** the LINE user who signs in on the LINE app when asked; null cancels */
    @JvmStatic
    var signInUser: String? = null

    /**
     * Calls LINE's [path], posting [body] when there is one, with the bearer [token]: the answer's
     * code, and a response that carries the answer or, when LINE refuses, the error.
     */
    fun <R> call(path: String, body: String?, token: String?, read: (JSONObject) -> R): f_2<R> = try {
        val connection = URL(serverUrl + path).openConnection() as HttpURLConnection
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        body?.let {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { out -> out.write(it.toByteArray()) }
        }
        if (connection.responseCode == 200) f_2(g_2.SUCCESS, read(JSONObject(connection.inputStream.use { String(it.readBytes()) })), LineApiError.DEFAULT)
        else f_2(g_2.SERVER_ERROR, null, LineApiError(connection.errorStream?.use { String(it.readBytes()) }.orEmpty()))
    } catch (e: java.io.IOException) {
        f_2(g_2.NETWORK_ERROR, null, LineApiError(e.toString()))
    }
}

class LineAccessToken(val tokenString: String)

class LineCredential(val accessToken: LineAccessToken)

class LineIdToken(val email: String?)

class LineProfile(val userId: String, val displayName: String, val pictureUrl: Uri?)

class LineApiError(val message: String) {
    override fun toString() = message

    companion object {
        val DEFAULT = LineApiError("")
    }
}

/** an API call's answer: its code, its data when it succeeded, its error otherwise */
class f_2<R>(val responseCode: g_2, private val responseData: R?, val errorData: LineApiError) {
    fun isSuccess(): Boolean = responseCode == g_2.SUCCESS

    fun getResponseData(): R = responseData ?: throw IllegalStateException("no response data: $responseCode")
}

enum class g_2 { SUCCESS, CANCEL, AUTHENTICATION_AGENT_ERROR, NETWORK_ERROR, SERVER_ERROR, INTERNAL_ERROR }

/** the scopes a sign-in asks for */
enum class p { OPENID_CONNECT, PROFILE, OC_EMAIL }
