/*
 * Posts a JSON body to SdkConfig.serverUrlStr plus the given path and returns the decoded
 * JsonObject through a Continuation. Calling the object creates a client, adds headers from
 * SdkConfig, Platform and CloudClient.customHeaders, then sends the body as JSON. The continuation
 * is resumed inside Platform.runOnUiThread on both success and failure, so the caller's suspension
 * ends there. A failure becomes a Throwable carrying extracted server text, else the raw message,
 * else "Unknown Error".
 */
package app.cloud

import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.serialization.json.JsonObject

class CloudJsonRequest(
    private val path: String,
    private val body: Map<String, Any>?,
    private val callback: Continuation<JsonObject?>
) {

    suspend operator fun invoke() {
        val httpClient = Platform.httpClient()
        try {
            val response: HttpResponse = httpClient.post(SdkConfig.serverUrlStr + path) {
                val userCode = SdkConfig.getUserCode()
                headers {
                    userCode?.let {
                        append("user-code", it)
                    }
                    SdkConfig.campaignId?.let { campaignId ->
                        append("project-name", campaignId)
                    }
                    append("app-system", Platform.system)
                    append("app-version", Platform.version)

                    // SDK headers follow the fixed ones and custom headers come last; append adds
                    // a value instead of replacing, so a repeated key carries several values.
                    SdkConfig.setToySdkHeaders(this)
                    for ((key, value) in CloudClient.customHeaders) {
                        append(key, value)
                    }
                }
                contentType(ContentType.Application.Json)
                setBody(body)
            }
            // Decoding sits inside the try, so a body that does not parse as a JsonObject takes
            // the same error path as a failed request.
            val result = response.body<JsonObject>()
            Platform.runOnUiThread {
                callback.resume(result)
            }
        } catch(e: Throwable) {
            e.printStackTrace()
            // The server's message is taken from the "error" field of the JSON error body when present
            val splitErrorMessage = e.message?.split("\"error\":\"")?.toTypedArray()
            Platform.runOnUiThread {
                // Needs text after the marker longer than five characters; the last three are
                // dropped, so a segment abcdefgh becomes abcde.
                splitErrorMessage?.takeIf { it.size > 1 && it[1].length > 5 }?.let {
                    callback.resumeWithException(Throwable(it[1].dropLast(3)))
                    // Each branch returns from the lambda so only one resume runs for a failure.
                    return@runOnUiThread
                }
                e.message?.let {
                    callback.resumeWithException(Throwable(it))
                    return@runOnUiThread
                }
                callback.resumeWithException(Throwable("Unknown Error"))
            }
        }
    }

}
