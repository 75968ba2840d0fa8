/*
 * Sends a POST with a JSON body to SdkConfig.serverUrlStr plus the path and resumes a Continuation
 * with the response decoded as ParseCloudCallObjectResponse. Invoking builds the request with
 * optional user-code and project-name headers, the platform's system and version, SDK headers and
 * CloudClient.customHeaders. Success and failure both reach the caller through
 * Platform.runOnUiThread. Errors are turned into a Throwable whose message is the extracted server
 * error, the exception message, or "Unknown Error", tried in that order.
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
import model.ParseCloudCallObjectResponse

class CloudObjectRequest(
    private val path: String,
    private val body: Map<String, Any>?,
    private val callback: Continuation<ParseCloudCallObjectResponse?>
) {

    suspend operator fun invoke() {
        val httpClient = Platform.httpClient()
        try {
            val response: HttpResponse = httpClient.post(SdkConfig.serverUrlStr + path) {
                // Read once per request; the user-code header is added only when this is non-null.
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

                    SdkConfig.setToySdkHeaders(this)
                    for ((key, value) in CloudClient.customHeaders) {
                        append(key, value)
                    }
                }
                contentType(ContentType.Application.Json)
                setBody(body)
            }
            // A response that cannot be decoded into ParseCloudCallObjectResponse throws here and
            // is handled by the catch below.
            val result = response.body<ParseCloudCallObjectResponse>()
            Platform.runOnUiThread {
                callback.resume(result)
            }
        } catch(e: Throwable) {
            e.printStackTrace()
            // The server's message is taken from the "error" field of the JSON error body when present
            val splitErrorMessage = e.message?.split("\"error\":\"")?.toTypedArray()
            Platform.runOnUiThread {
                // Split yields a second element only when the marker occurs; that element must
                // exceed five characters, and its final three characters are removed before use.
                splitErrorMessage?.takeIf { it.size > 1 && it[1].length > 5 }?.let {
                    callback.resumeWithException(Throwable(it[1].dropLast(3)))
                    return@runOnUiThread
                }
                e.message?.let {
                    callback.resumeWithException(Throwable(it))
                    // Returning here keeps the fallback below from resuming the continuation a
                    // second time.
                    return@runOnUiThread
                }
                callback.resumeWithException(Throwable("Unknown Error"))
            }
        }
    }

}
