/*
 * Sends a quick feedback report with image attachments. It first asks the server for upload URLs,
 * then PUTs each image's bytes to its URL and records the upload id, key and ETag. Last, it posts
 * those records with the feedback id and session id to the quickFeedback endpoint. Both server
 * posts run on CloudClient.scope and resume the suspended caller through Platform.runOnUiThread.
 * Any failure along the way is printed and swallowed, and the callback still runs afterwards.
 */
package app.cloud

import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import model.Feedback
import model.S3UploadCompleteInfo
import model.S3UploadUrl
import util.ByteArrayConverter

object FeedbackRepository {

    /**
     * With no files it returns an empty list and sends no request. Otherwise the result pairs URLs
     * with files by position.
     */
    private suspend fun fetchUploadUrls(feedback: Feedback, sessionId: String, files: List<ByteArray>): List<Pair<S3UploadUrl, ByteArray>> {
        if (files.isEmpty())
            return listOf()

        // The request body carries the feedback id, the session id and the number of files.
        val param = UploadUrlsParam(feedback.id, sessionId, files.size)
        // The request runs on the client scope and hands its result back on the UI thread
        val uploadUrls: List<S3UploadUrl> = suspendCoroutine { continuation ->
            CloudClient.scope.launch {
                // A fresh client is taken from the platform for this request.
                val client = Platform.httpClient()
                try {
                    val result: List<S3UploadUrl> = client.post {
                        url("${ToySdkConfig.serverUrlStr}/quickFeedbackUploadUrls")
                        val userCode = ToySdkConfig.getUserCode()
                        headers {
                            // The user-code and project-name headers are added only when their
                            // values are non-null. Custom headers from CloudClient are appended
                            // after the SDK's own.
                            userCode?.let { append("user-code", it) }
                            ToySdkConfig.campaignId?.let { append("project-name", it) }
                            append("app-system", Platform.system)
                            append("app-version", Platform.version)
                            ToySdkConfig.setToySdkHeaders(this)
                            CloudClient.customHeaders.forEach {
                                append(it.key, it.value)
                            }
                        }
                        contentType(ContentType.Application.Json)
                        setBody(param)
                    }.body()
                    Platform.runOnUiThread { continuation.resume(result) }
                } catch (t: Throwable) {
                    t.printStackTrace()
                    // The exception message is split on the JSON error key, so a second piece
                    // exists only when that key appears in the message.
                    val parts = t.message?.split("\"error\":\"")?.toTypedArray()
                    Platform.runOnUiThread {
                        // Prefer the server's "error" field when the message carries one
                        val serverError = parts?.takeIf { it.size > 1 && it[1].length > 5 }?.get(1)
                        if (serverError != null)
                            // The text after the error key must be longer than five characters to
                            // be used, and its last three characters are removed before it becomes
                            // the exception message.
                            continuation.resumeWithException(Throwable(serverError.dropLast(3)))
                        else
                            continuation.resumeWithException(Throwable(t.message ?: "Unknown Error"))
                    }
                }
            }
        }
        // zip stops at the shorter list, so files beyond the number of returned URLs are not
        // uploaded.
        return uploadUrls.zip(files)
    }

    suspend fun postQuickFeedback(feedback: Feedback, sid: String, images: List<ByteArray>, callback: () -> Unit = {}) {
        try {
            val uploadUrls = fetchUploadUrls(feedback, sid, images)
            val uploadInfoList = mutableListOf<S3UploadCompleteInfo>()
            // Uploads run one after another in the caller's coroutine, not on CloudClient.scope.
            uploadUrls.forEach {
                ToySdkConfig.printToyDebugMessage("uploadFile ${it.first.url}")
                val client = Platform.httpClient()
                val respose = client.put {
                    url(it.first.url)
                    setBody(it.second)
                    headers {
                        // Content-Length is set explicitly to the byte count of the image being
                        // sent.
                        append(HttpHeaders.ContentLength, it.second.size.toString())
                    }
                }
                // A missing ETag makes the non-null assertion throw. The outer catch then skips
                // the final post.
                uploadInfoList.add(S3UploadCompleteInfo(it.first.uploadId, it.first.key, respose.headers[HttpHeaders.ETag]!!))
            }
            val request = PostFeedbackRequest(feedback.id, sid, uploadInfoList)
            // This post uses the same headers and error handling as the upload URL request.
            suspendCoroutine<Unit> { continuation ->
                CloudClient.scope.launch {
                    val client = Platform.httpClient()
                    try {
                        val result: Unit = client.post {
                            url("${ToySdkConfig.serverUrlStr}/quickFeedback")
                            val userCode = ToySdkConfig.getUserCode()
                            headers {
                                userCode?.let { append("user-code", it) }
                                ToySdkConfig.campaignId?.let { append("project-name", it) }
                                append("app-system", Platform.system)
                                append("app-version", Platform.version)
                                ToySdkConfig.setToySdkHeaders(this)
                                CloudClient.customHeaders.forEach {
                                    append(it.key, it.value)
                                }
                            }
                            contentType(ContentType.Application.Json)
                            setBody(request)
                        }.body()
                        Platform.runOnUiThread { continuation.resume(result) }
                    } catch (t: Throwable) {
                        t.printStackTrace()
                        val parts = t.message?.split("\"error\":\"")?.toTypedArray()
                        Platform.runOnUiThread {
                            // Prefer the server's "error" field when the message carries one
                            val serverError = parts?.takeIf { it.size > 1 && it[1].length > 5 }?.get(1)
                            if (serverError != null)
                                continuation.resumeWithException(Throwable(serverError.dropLast(3)))
                            else
                                continuation.resumeWithException(Throwable(t.message ?: "Unknown Error"))
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            // Errors from any step end up here and are not rethrown, so callers cannot tell
            // success from failure.
            t.printStackTrace()
        }
        // The callback runs once, after success or failure alike.
        callback()
    }

    suspend fun postQuickFeedbackFromIOS(feedback: Feedback, sid: String, images: List<Any>, callback: () -> Unit = {}) {
        // Entries that the converter maps to null are dropped before the shared upload path runs.
        postQuickFeedback(feedback, sid, images.mapNotNull { ByteArrayConverter.convertToByteArray(it, 0) }, callback)
    }
}
