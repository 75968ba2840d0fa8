/*
 * Sends HTTP calls to the server at SessionConfig.serverUrlStr through one shared Ktor client and
 * hands the results back to suspended callers. bookmark starts a POST through sendHttpRequest and
 * only logs failures. sendHttpRequest posts a JSON body and returns the raw response text, while
 * sendRequest issues a GET and decodes the body into the caller's type. Both suspend functions
 * launch work on Dispatchers.Main and resume their Continuation inside Platform.runOnUiThread.
 * Headers are built from SessionConfig state as it stands at call time.
 */
package app.cloud

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.Url
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import enums.OsType
import enums.PcSdkType

object KmmRemoteAppTestNetwork {

    @PublishedApi
    internal val client = createHttpClient()

    fun bookmark(eventId: String, sid: String) {
        // The call returns at once; the response text is thrown away, and any error only reaches
        // ErrorLogger.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val params = mapOf(
                    "eventId" to eventId,
                    "sid" to sid,
                )
                sendHttpRequest(
                    "bookmark",
                    params,
                )
            } catch (e: Throwable) {
                ErrorLogger.printError(e)
            }
        }
    }

    internal suspend fun sendHttpRequest(
        api: String,
        params: Map<String, Any?>? = null,
        okCode: String? = null,
    ): String? {
        // The caller stays suspended until a runOnUiThread block below calls resume or
        // resumeWithException.
        return suspendCoroutine { callback: Continuation<String?> ->
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val urlString = Url(SessionConfig.serverUrlStr + "/" + api)
                    println("urlString : $urlString")
                    // Long string values are left out of the log
                    println("sendHttpRequest params: ${params?.filterKeys {
                        val value = params[it]
                        (value !is String) || (value is String && value.length < 100)
                    }}")
                    // An explicit okCode takes priority over the stored user code; if both are
                    // null, no user-code header is sent.
                    val code = okCode ?: SessionConfig.getUserCode()
                    // When this JSON string is null or empty, the check further down skips both
                    // the body and the contentType call.
                    val jsonString = HttpUtils.convertMapToJson(params)

                    val res = client.request(urlString) {
                        method = HttpMethod.Post
                        headers {
                            if (code != null) {
                                append("user-code", code)
                            }
                            // This header is appended on every POST, even when no body is set.
                            append(HttpHeaders.ContentType, "application/json")
                            SessionConfig.campaignId?.let {
                                append("project-name", it)
                            }
                            // UNDEFINED values are left out entirely; any other value is sent as
                            // its enum constant name.
                            if (SessionConfig.nexon_os_type != OsType.UNDEFINED) {
                                append("os", SessionConfig.nexon_os_type.name)
                            }
                            if (SessionConfig.nexon_pc_sdk_type != PcSdkType.UNDEFINED) {
                                append("nexon-pc-sdk-type", SessionConfig.nexon_pc_sdk_type.name)
                            }
                            SessionConfig.setToySdkHeaders(this)
                        }
                        if (!jsonString.isNullOrEmpty()) {
                            contentType(ContentType.Application.Json)
                            setBody(jsonString)
                        }
                    }
                    val result = res.body<String>()
                    println("route call result : $result")

                    Platform.runOnUiThread {
                        callback.resume(result)
                    }
                } catch (e: Throwable) {
                    print(e)
                    e.printStackTrace()
                    // Splitting on the "error":" marker isolates the server's error text. For
                    // example, a message ending in "error":"Expired"}] gives a second piece of
                    // Expired"}] with length 10, and dropping its last three characters leaves
                    // Expired.
                    val ss = e.message?.split("\"error\":\"")?.toTypedArray()
                    Platform.runOnUiThread {
                        if (ss != null) {
                            // A second piece of five characters or fewer, or a message without the
                            // marker, falls through to the full message.
                            val result = if (ss.size > 1 && ss[1].length > 5) ss else null
                            if (result != null){
                                callback.resumeWithException(Throwable(ss[1].dropLast(3)))
                                return@runOnUiThread
                            }
                        }

                        val message: String? = e.message
                        if (message != null) {
                            callback.resumeWithException(Throwable(message))
                            return@runOnUiThread
                        }
                        // Used only when the exception has no message at all.
                        callback.resumeWithException(Throwable("Unknown Error"))
                    }
                }
            }
        }
    }

    /**
     * Declared inline with a reified type so that body<T>() knows at runtime which type to decode.
     * Unlike sendHttpRequest, it sends a GET with no body. It adds app-system, app-version and
     * custom headers, and omits the os and nexon-pc-sdk-type headers.
     */
    suspend inline fun <reified T> sendRequest(
        api: String,
        okCode: String? = null,
    ): T {
        return suspendCoroutine { callback: Continuation<T> ->
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val code = okCode ?: SessionConfig.getUserCode()
                    val res = client.get(SessionConfig.serverUrlStr + "/" + api) {
                        headers {
                            if (code != null) {
                                append("user-code", code)
                            }
                            SessionConfig.campaignId?.let {
                                append("project-name", it)
                            }
                            append("app-system", Platform.system)
                            append("app-version", Platform.version)
                            SessionConfig.setToySdkHeaders(this)
                            // These entries are appended after the SDK headers. Append adds a
                            // value rather than replacing one, so a key that repeats an earlier
                            // header is sent twice.
                            for ((key, value) in HttpUtils.customHeaders) {
                                append(key, value)
                            }
                        }
                    }
                    val result = res.body<T>()

                    Platform.runOnUiThread {
                        callback.resume(result)
                    }
                } catch (e: Throwable) {
                    // This follows the same message-trimming rules as sendHttpRequest, but the
                    // error is not printed first.
                    val ss = e.message?.split("\"error\":\"")?.toTypedArray()
                    Platform.runOnUiThread {
                        if (ss != null) {
                            val result = if (ss.size > 1 && ss[1].length > 5) ss else null
                            if (result != null){
                                callback.resumeWithException(Throwable(ss[1].dropLast(3)))
                                return@runOnUiThread
                            }
                        }

                        val message: String? = e.message
                        if (message != null) {
                            callback.resumeWithException(Throwable(message))
                            return@runOnUiThread
                        }
                        callback.resumeWithException(Throwable("Unknown Error"))
                    }
                }
            }
        }
    }
}
