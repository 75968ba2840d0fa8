/*
 * Buffers caller-supplied data items, each stamped with its capture time, and uploads recent ones
 * in three steps. `send` filters the buffer to a time window and asks the server for one upload
 * target per item, named from its timestamp. It then PUTs each converted body to its target to
 * collect ETags and posts the collected completion info back. Both server calls run on
 * `CloudClient.scope` and resume their suspended caller on the UI thread. Items are never removed
 * from the buffer by sending; `onRemove` is passed to the holder and is also called for each item
 * on `clear`.
 */
package app.alwayson

import app.cloud.CloudClient
import app.cloud.SdkConfig
import app.util.AlertHelper
import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import model.S3UploadCompleteInfo
import io.lorralor.sharedmodule.model.S3UploadUrl
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * The two paths are appended to `SdkConfig.serverUrlStr`. The converter and size lambdas run on
 * each item only at upload time, not when it is added.
 */
class AlwaysOnDataUploader(
    capacity: Int,
    private val uploadUrlGeneratorPath: String,
    private val uploadCompletePath: String,
    private val extension: String,
    private val uploadBodyConverter: (Any) -> Any,
    private val size: (Any) -> Any,
    private val onRemove: (Any, Long) -> Unit = { _, _ -> },
) {

    // `onRemoveAlwaysOnData` is handed to the holder as its callback, so removals made inside the
    // holder also reach `onRemove`.
    private val buffer = InvitedUserHolder(capacity, ::onRemoveAlwaysOnData)

    fun add(data: Any?) {
        // Null input is dropped and never stored or timestamped.
        if (data == null) return
        // The epoch-millisecond stamp serves both for the send window and as the uploaded file
        // name.
        buffer.add(AlwaysOnData(data, Clock.System.now().toEpochMilliseconds()))
    }

    fun clear() {
        // Callbacks run before the holder is emptied, because afterwards `buffer.list` would no
        // longer hold the items.
        buffer.list.forEach { onRemoveAlwaysOnData(it) }
        buffer.clear()
    }

    private fun onRemoveAlwaysOnData(data: AlwaysOnData) {
        onRemove(data.data, data.ts)
    }

    private fun hasNexonCredentials(): Boolean {
        return SdkConfig.nexon_np_token != null && SdkConfig.nexon_guid != null && SdkConfig.nexon_service_id != null
    }

    private fun dataToName(data: AlwaysOnData): String {
        // For example, ts 1000 with extension ".bin" gives "1000.bin", so two items stamped in the
        // same millisecond get the same name.
        return "${data.ts}$extension"
    }

    /**
     * Request Upload Urls
     */
    private suspend fun requestUploadUrls(userCode: String, list: List<AlwaysOnData>)
            : List<S3UploadUrl> {
        // `first()` throws on an empty list, and `send`'s `runCatching` then reports that as a
        // failure.
        AlertHelper.printLog("${list.first().ts} ~ ${list.last().ts} (${list.size} files)")
        // This bridges the launched request back to the suspended caller, whose continuation is
        // resumed on the UI thread.
        return suspendCoroutine { cont ->
            CloudClient.scope.launch {
                val httpClient = Platform.httpClient()
                try {
                    val response: List<S3UploadUrl> = httpClient.post(SdkConfig.serverUrlStr + uploadUrlGeneratorPath) {
                        val code = SdkConfig.getUserCode()
                        headers {
                            code?.let { append("user-code", it) }
                            SdkConfig.campaignId?.let { append("project-name", it) }
                            append("app-system", Platform.system)
                            append("app-version", Platform.version)
                            SdkConfig.setToySdkHeaders(this)
                            CloudClient.customHeaders.forEach { (k, v) ->
                                append(k, v)
                            }
                        }
                        contentType(ContentType.Application.Json)
                        // The body carries the `userCode` argument, while the header uses
                        // `SdkConfig.getUserCode()`; the two are independent.
                        setBody(UploadUrlsRequest(
                            userCode,
                            list.map { dataToName(it) }
                        ))
                    }.body()
                    Platform.runOnUiThread {
                        cont.resume(response)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    // This takes the text after the first `"error":"` marker and drops its last
                    // three characters. The result is used only when that text is longer than five
                    // characters; otherwise the whole message or "Unknown Error" is used.
                    val m = e.message?.split("\"error\":\"")?.toTypedArray()
                    Platform.runOnUiThread {
                        if (m != null && m.size > 1 && m[1].length > 5) {
                            cont.resumeWithException(Throwable(m[1].dropLast(3)))
                        } else {
                            cont.resumeWithException(Throwable(e.message ?: "Unknown Error"))
                        }
                    }
                }
            }
        }
    }

    private suspend fun uploadFile(target: S3UploadUrl, data: Any): S3UploadCompleteInfo {
        val body = uploadBodyConverter(data)
        // The size is stringified because it is sent verbatim as the Content-Length header.
        val size = size(data).toString()

        SdkConfig.printToyDebugMessage("uploadFile " + target.url)

        val httpClient = Platform.httpClient()
        val uploadId = target.uploadId
        val key = target.key
        // The PUT goes straight to the returned URL without the SDK headers, and it runs in the
        // caller's coroutine.
        val response = httpClient.put(target.url) {
            setBody(body)
            headers {
                append(HttpHeaders.ContentLength, size)
            }
        }

        // A response without an ETag throws here, which fails the whole `send`.
        val eTag = response.headers[HttpHeaders.ETag]!!
        return S3UploadCompleteInfo(uploadId, key, eTag)
    }

    private suspend fun notifyUploadComplete(body: UploadCompleteRequest): Any {
        return suspendCoroutine { cont ->
            CloudClient.scope.launch {
                val httpClient = Platform.httpClient()
                try {
                    val response: Any = httpClient.post(SdkConfig.serverUrlStr + uploadCompletePath) {
                        val code = SdkConfig.getUserCode()
                        headers {
                            code?.let { append("user-code", it) }
                            SdkConfig.campaignId?.let { append("project-name", it) }
                            append("app-system", Platform.system)
                            append("app-version", Platform.version)
                            SdkConfig.setToySdkHeaders(this)
                            CloudClient.customHeaders.forEach { (k, v) ->
                                append(k, v)
                            }
                        }
                        contentType(ContentType.Application.Json)
                        setBody(body)
                    }.body()
                    Platform.runOnUiThread { cont.resume(response) }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    val m = e.message?.split("\"error\":\"")?.toTypedArray()
                    Platform.runOnUiThread {
                        if (m != null && m.size > 1 && m[1].length > 5) {
                            cont.resumeWithException(Throwable(m[1].dropLast(3)))
                        } else {
                            cont.resumeWithException(Throwable(e.message ?: "Unknown Error"))
                        }
                    }
                }
            }
        }
    }

    suspend fun send(userCode: String, windowMillis: Long) {
        // Without all three credentials this returns silently, with no upload and no log.
        if (!hasNexonCredentials()) return

        val now = Clock.System.now().toEpochMilliseconds()
        // With `now` = 10000 and `windowMillis` = 3000, only items with ts ≥ 7000 are sent.
        val list = buffer.list.filter { it.ts >= now - windowMillis }

        // Any exception from the three steps is caught here and only logged, so `send` itself
        // never throws.
        kotlin.runCatching {
            val uploadUrls = requestUploadUrls(userCode, list)
            val uploadResult = ArrayList<S3UploadCompleteInfo>()
            // `zip` pairs targets with items by position and stops at the shorter list. Uploads
            // run one after another, and the first failure aborts the rest.
            uploadUrls.zip(list.map { it.data }).forEach { (url, data) ->
                uploadResult.add(uploadFile(url, data))
            }
            notifyUploadComplete(UploadCompleteRequest(userCode, uploadResult))
        }.onSuccess {
            AlertHelper.printLog("Send AlwaysOnDataUpload end")
            SdkConfig.printToyDebugMessage("lorralor: Successfully sent all AlwaysOnDataUpload")
        }.onFailure {
            AlertHelper.printLog("Send AlwaysOnDataUpload fail")
            SdkConfig.printToyDebugMessage("lorralor: Failed sending AlwaysOnDataUpload - $it")
            AlertHelper.printLog(it.toString())
        }
    }
}
