/*
 * Performs the same POST round trip as the JSON call, but decodes the reply into a
 * ParseCloudCallObjectResponse. The caller's suspension is bridged to a fresh coroutine on
 * Dispatchers.Default. Completion, whether a value or an error, is delivered from
 * Platform.runOnUiThread. Errors are reduced to one Throwable carrying the server's error text,
 * the raw message, or a fixed fallback.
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
import io.lorralor.sharedmodule.model.ParseCloudCallObjectResponse
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun ObjectCloudCall(path: String, body: Map<String, Any>?): ParseCloudCallObjectResponse = suspendCoroutine { cont ->
    CoroutineScope(Dispatchers.Default).launch {
        val httpClient = Platform.httpClient()
        try {
            val requestBuilder = HttpRequestBuilder().apply {
                url(SdkConfig.serverUrlStr + path)
                // The user code is read once, before the headers block. The header is omitted when
                // the code is null, and `campaignId` is handled the same way.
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
                    CloudClient.customHeaders.forEach { (k, v) ->
                        this.append(k, v)
                    }
                }
                contentType(ContentType.Application.Json)
            }

            requestBuilder.apply {
                setBody(body)
            }

            requestBuilder.method = HttpMethod.Post
            val call = HttpStatement(requestBuilder, httpClient).execute()
            // `body()` picks its decoder from the declared type, so this annotation fixes the
            // target type. A reply that cannot be decoded throws into the catch block below.
            val response: ParseCloudCallObjectResponse = call.body()
            Platform.runOnUiThread {
                cont.resume(response!!)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            // Pull the server's error text out of the failure message
            val split = e.message?.split("\"error\":\"")?.toTypedArray()
            Platform.runOnUiThread {
                split?.let {
                    // A message with no marker, or with five or fewer characters after it, skips
                    // to the general case. For example, an 8-character remainder is accepted and
                    // trimmed to 5 characters.
                    val array = if (it.size > 1 && it[1].length > 5) {
                        it
                    } else null
                    val message = array?.get(1)?.dropLast(3)
                    if (message != null) {
                        // The `return` keeps the later branches from resuming this continuation a
                        // second time.
                        cont.resumeWithException(Throwable(message))
                        return@runOnUiThread
                    }
                }

                // General Exception
                e.message?.let {
                    cont.resumeWithException(Throwable(it))
                    return@runOnUiThread
                }

                // Reached only when the caught throwable has a null message, because any non-null
                // message is resumed just above.
                cont.resumeWithException(Throwable("Unknown Error"))
            }

        }
    }
}
