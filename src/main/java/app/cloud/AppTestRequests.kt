package app.cloud

import enums.OsType
import enums.PcSdkType
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import kotlinx.serialization.json.JsonObject
import model.KmmJanusRoomInfo
import model.KmmSurveyPack
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

// The app-test SDK's requests: each posts to a route under the server URL and resumes its caller.

/**
 * Posts [params] as JSON to the route [subUrl] and resumes [continuation] on the UI thread with
 * the raw answer, or with the server's "error" message.
 */
internal suspend fun SendHttpRequest(
    subUrl: String,
    params: Map<String, Any?>?,
    deviceToken: String?,
    client: HttpClient,
    continuation: Continuation<String>,
) {
    try {
        val code = SessionConfig.getUserCode()
        val jsonString = CloudClient.convertMapToJson(params)?.toString()
        val result = client.post(SessionConfig.serverUrlStr + "/" + subUrl.removePrefix("/")) {
            headers {
                code?.let { append("user-code", it) }
                deviceToken?.let { append("device-token", it) }
                SessionConfig.campaignId?.let { append("project-name", it) }
                append("app-system", Platform.system)
                append("app-version", Platform.version)
                // An UNDEFINED type leaves its header out.
                if (SessionConfig.nexon_os_type != OsType.UNDEFINED) append("os", SessionConfig.nexon_os_type.name)
                if (SessionConfig.nexon_pc_sdk_type != PcSdkType.UNDEFINED) append("nexon-pc-sdk-type", SessionConfig.nexon_pc_sdk_type.name)
                SessionConfig.setToySdkHeaders(this)
                for ((name, value) in CloudClient.customHeaders) append(name, value)
            }
            // When the JSON is null or empty, the POST goes out with no body.
            if (!jsonString.isNullOrEmpty()) {
                contentType(ContentType.Application.Json)
                setBody(jsonString)
            }
        }.body<String>()
        Platform.runOnUiThread { continuation.resume(result) }
    } catch (e: Throwable) {
        // the server reports errors as "error":"<message>" inside the exception text
        val parts = e.message?.split("\"error\":\"")
        val error = if (parts != null && parts.size > 1 && parts[1].length > 5) Throwable(parts[1].dropLast(3)) else Throwable(e.message ?: "Unknown Error")
        Platform.runOnUiThread { continuation.resumeWithException(error) }
    }
}

/** Posts to [path] and resumes with the answer's "result" object, decoded. */
private suspend fun <T> fetchResult(path: String, params: Map<String, Any?>?, continuation: Continuation<T>, decode: (JsonObject) -> T) {
    try {
        val answer = KmmRemoteAppTestNetwork.sendHttpRequest(path, params)
        val result = CloudClient.json.decodeFromString(KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse.serializer(), answer).result
            ?: throw Throwable("no result")
        continuation.resume(decode(result))
    } catch (e: Throwable) {
        continuation.resumeWithException(e)
    }
}

internal suspend fun FetchSurveyPack(path: String, params: Map<String, Any?>?, continuation: Continuation<KmmSurveyPack>) =
    fetchResult(path, params, continuation) { CloudClient.json.decodeFromJsonElement(KmmSurveyPack.serializer(), it) }

internal suspend fun FetchRoomInfo(path: String, params: Map<String, Any?>?, continuation: Continuation<KmmJanusRoomInfo>) =
    fetchResult(path, params, continuation) { CloudClient.json.decodeFromJsonElement(KmmJanusRoomInfo.serializer(), it) }

/** Sends a log line; a failure is only printed, and the caller always goes on. */
internal suspend fun SendCallLog(params: Map<String, Any?>, continuation: Continuation<Unit>) {
    try {
        KmmRemoteAppTestNetwork.sendHttpRequest("log", params)
    } catch (e: Throwable) {
        SharedService.printError(e)
    }
    continuation.resume(Unit)
}

/** Tells the server the session [sid] is alive, with a second try; a failure is only printed. */
internal suspend fun PingCoroutine(sid: String) {
    repeat(2) {
        try {
            KmmRemoteAppTestNetwork.sendHttpRequest("ping", mapOf("sid" to sid))
            return
        } catch (_: Throwable) {
        }
    }
    println("send ping failed")
}

/** Marks the moment of the event [eventId] in the session [sid]; failures are only printed. */
internal suspend fun BookmarkRequest(eventId: String, sid: String) {
    try {
        KmmRemoteAppTestNetwork.sendHttpRequest("bookmark", mapOf("eventId" to eventId, "sid" to sid))
    } catch (e: Throwable) {
        SharedService.printError(e)
    }
}
