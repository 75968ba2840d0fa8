/*
 * Posts a JSON request to a path on the configured server and decodes the reply as
 * ParseCloudCallObjectResponse. The outcome is not returned. Instead a SuccessResume or
 * ErrorResume callback is handed to Platform.runOnUiThread, which resumes the caller's
 * continuation with the value or an exception. The nested header builder sets the request headers,
 * and ErrorResume turns the exception text into a message.
 */
package app.cloud

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.utils.EmptyContent
import io.ktor.http.ContentType
import io.ktor.http.HeadersBuilder
import io.ktor.http.content.OutgoingContent
import io.ktor.http.contentType
import io.ktor.util.reflect.typeInfo
import io.lorralor.sharedmodule.Platform
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject
import model.ParseCloudCallObjectResponse

class SendRequestCoroutine(
    private val path: String,
    private val requestBody: Any?,
    private val continuation: Continuation<Any?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val httpClient = Platform.httpClient()
        try {
            val response: HttpResponse = httpClient.request(HttpRequestBuilder().apply {
                // This is plain concatenation, so the separator between the server URL and the
                // path must already be in one of them.
                url(ToySdkConfig.serverUrlStr + path)
                headers(RequestHeaders(userCode = ToySdkConfig.getUserCode()))
                contentType(ContentType.Application.Json)

                // With no body, EmptyContent sends nothing, though the JSON content type is still
                // set.
                if (requestBody == null) {
                    body = EmptyContent
                    bodyType = typeInfo<JsonObject?>()
                } else if (requestBody is OutgoingContent) {
                    body = requestBody
                    bodyType = null
                } else {
                    body = requestBody
                    bodyType = typeInfo<JsonObject?>()
                }

                method = io.ktor.http.HttpMethod.Post
            })

            // A null body makes this cast throw, which lands in the catch below and goes down the
            // error path.
            val result = response.call.bodyNullable(typeInfo<ParseCloudCallObjectResponse>()) as ParseCloudCallObjectResponse
            Platform.runOnUiThread(SuccessResume(continuation, result))
        } catch (e: Throwable) {
            e.printStackTrace()
            // Splits the exception text on the error-field marker, so index 1 holds whatever
            // follows the first marker, such as the message and its closing characters.
            var messages = e.message?.split("\"error\":\"")?.toTypedArray()
            Platform.runOnUiThread(ErrorResume(messages, scope, continuation, e))
        }
    }

    class RequestHeaders(private val userCode: String?) : (HeadersBuilder) -> Unit {
        override fun invoke(headers: HeadersBuilder) {
            userCode?.let {
                headers.append("user-code", it)
            }
            ToySdkConfig.campaignId?.let { campaignId ->
                headers.append("project-name", campaignId)
            }
            headers.append("app-system", Platform.system)
            headers.append("app-version", Platform.version)
            ToySdkConfig.setToySdkHeaders(headers)
            for (entity in CloudClient.customHeaders) {
                headers.append(entity.key, entity.value)
            }
        }
    }

    class SuccessResume(
        private val continuation: Continuation<Any?>,
        private val value: Any,
    ) : () -> Unit {
        override fun invoke() {
            continuation.resume(value)
        }
    }

    class ErrorResume(
        private val ss: Array<String>?,
        private val scope: CoroutineScope,
        private val continuation: Continuation<Any?>,
        private val e: Throwable,
    ) : () -> Unit {
        override fun invoke() {
            // Prefer the server's "error" field over the raw exception message.
            ss?.takeIf { it.size > 1 && it[1].length > 5 }
                ?.let {
                    // Uses the server's error text minus its last three characters; the length
                    // check above leaves at least three.
                    continuation.resumeWithException(
                        Throwable(
                            it[1].dropLast(3)
                        )
                    )
                    return
                }
            e.message?.let {
                continuation.resumeWithException(
                    Throwable(it)
                )
                return
            }
            // Falls back to a fixed message when the exception has no text.
            continuation.resumeWithException(
                Throwable("Unknown Error")
            )
        }
    }
}
