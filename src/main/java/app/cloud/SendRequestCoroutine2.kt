/*
 * Posts a JSON body to the configured server URL plus the path, and decodes the reply as a
 * JsonObject. The Authorization header comes from SdkConfig.getUserCode. The result or the error
 * is handed to the continuation on the UI thread, so the caller resumes there. Each path resumes
 * it exactly once.
 */
package app.cloud

import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend fun CoroutineScope.sendRequestCoroutine2(path: String, data: JsonObject?, continuation: Continuation<JsonObject>) {
    val client = Platform.httpClient()

    try {
        val result: JsonObject

        val response = client.request {
            url(SdkConfig.serverUrlStr + path)
            // getUserCode may suspend while encrypting the app test code. This happens inside the
            // request builder, before the headers are set.
            val authHeader = SdkConfig.getUserCode()
            headers {
                authHeader?.let {
                    header("Authorization", it)
                }
            }
            contentType(ContentType.Application.Json)
            setBody(data)
            method = HttpMethod.Post
        }.call.body<JsonObject>()

        result = response

        Platform.runOnUiThread {
            continuation.resume(result)
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        // For example, a message containing {"error":"Invalid session","code":209} splits into two
        // parts. The text before the next quote gives "Invalid session". With no such key, size is
        // 1 and the original exception is passed on.
        val split = e.message?.split("\"error\":\"")?.toTypedArray()
        val errorMsg = split

        Platform.runOnUiThread {
            // the server's error text follows the "error" key of the response body
            continuation.resumeWithException(
                if (errorMsg != null && errorMsg.size > 1) Exception(errorMsg[1].substringBefore("\""), e) else e
            )
        }
    }
}
