/*
 * Sends a POST to the configured server URL plus `path`, with a JSON content type, the headers
 * built below and `body` as the payload, and decodes the reply as a JsonObject. suspendCoroutine
 * hands the work to a new coroutine on Dispatchers.Default. Every outcome calls resume or
 * resumeWithException from inside Platform.runOnUiThread. On failure, it first looks for a server
 * error string in the exception message, then falls back to the whole message, then to a fixed
 * text.
 */
package app.cloud

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

internal suspend fun JsonCloudCall(path: String, body: Map<String, Any>?): JsonObject = suspendCoroutine { cont ->
    CoroutineScope(Dispatchers.Default).launch {
        val httpClient = Platform.httpClient()
        try {
            val requestBuilder = HttpRequestBuilder().apply {
                // `path` is appended exactly as given, with no slash added between the two parts.
                url(SdkConfig.serverUrlStr + path)
                val userCode = SdkConfig.getUserCode()
                headers {
                    userCode?.let {
                        append("user-code", it)
                    }
                    SdkConfig.campaignId?.let {
                        append("project-name", it)
                    }
                    append("app-system", Platform.system)
                    append("app-version", Platform.version)
                    SdkConfig.setToySdkHeaders(this)
                    // Custom headers are added last. `append` adds a value rather than replacing
                    // one, so a key already set above would carry two values.
                    CloudClient.customHeaders.forEach { (k, v) ->
                        this.append(k, v)
                    }
                }
                contentType(ContentType.Application.Json)
            }

            requestBuilder.apply  {
                setBody(body)
            }

            requestBuilder.method = HttpMethod.Post
            val call = HttpStatement(requestBuilder, httpClient).execute()
            val response: JsonObject = call.body()

            Platform.runOnUiThread {
                cont.resume(response!!)
            }

        } catch (e: Throwable) {
            e.printStackTrace()

            // Pull the server's error text out of the failure message
            val split = e.message?.split("\"error\":\"")?.toTypedArray()
            Platform.runOnUiThread {
                split?.let {
                    // Only the text after the first marker is used, and only when it is longer
                    // than five characters. `dropLast(3)` then trims its tail, so a remainder of 8
                    // characters yields its first 5.
                    val array = if (it.size > 1 && it[1].length > 5) {
                        it
                    } else null
                    val message = array?.get(1)?.dropLast(3)
                    if (message != null) {
                        // Each branch resumes once and then returns, because resuming this
                        // continuation a second time would throw.
                        cont.resumeWithException(Throwable(message))
                        return@runOnUiThread
                    }
                }

                // General Exception
                e.message?.let {
                    cont.resumeWithException(Throwable(it))
                    return@runOnUiThread
                }

                cont.resumeWithException(Throwable("Unknown Error"))
            }

        }
    }
}
