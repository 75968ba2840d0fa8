/*
 * Turns a request description into an OkHttp call that is ready to run. asOKHttpCall appends
 * assembledParameters to baseUrl and path. It attaches a body from getRequestBody only when the
 * HTTP method takes one, then adds the headers built by combineHeaders and logs the request.
 * Methods without a body send requestValues as a URL query instead, so the values go in only one
 * of the two places. Requests that also implement NXPEncryptable get an encrypted body rather than
 * plain JSON.
 */
package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.NXPOkHttp
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.games.Games
import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.http.HttpMethod
import java.net.URLEncoder

/**
 * Request interface.
 */
interface NXPRequest {

    /**
     * Base url.
     */
    val baseUrl: String

    /**
     * Path.
     */
    val path: String

    /**
     * Path variable.
     */
    val pathVariable: List<Pair<*, *>>?

    /**
     * Http method.
     */
    val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.POST

    /**
     * Request values.
     */
    val requestValues: Map<String, Any>?
        get() = emptyMap()

    /**
     * Content type.
     */
    val contentType: String
        get() = "application/json; charset=utf-8"

    /**
     * Support headers.
     */
    val headers: Map<String, Any>

    /**
     * Support additional headers.
     */
    val additionalHeaders: Map<String, Any>?

    /**
     * Retry count.
     */
    val retryCount: Int
        get() = 2
}

/**
 * Builds an OkHttp call from this request.
 */
fun NXPRequest.asOKHttpCall(): Call {
    val url = baseUrl + path + assembledParameters()
    // For GET the query such as "?a=1" ends up in the url and the body is null, while for POST the
    // query is empty and requestValues become the body.
    val requestBuilder = Request.Builder().url(url).method(
        method = httpMethod.name,
        body = if (HttpMethod.requiresRequestBody(httpMethod.name)) getRequestBody()?.toRequestBody() else null
    )

    val combinedHeaders = combineHeaders()
    combinedHeaders.forEach { (key, value) ->
        requestBuilder.addHeader(key, value.toString())
    }

    // The call is only created here and not run, so the caller must execute or enqueue it.
    val call = NXPOkHttp.client.newCall(requestBuilder.build())

    val requestLine = "$httpMethod $url"
    val headerString = "header:" + NXPJsonUtil.toJsonString(combinedHeaders)
    // This text is used only for the log line, and it includes requestValues just for POST, PUT,
    // PATCH and DELETE.
    val bodyString = if (httpMethod != NXPHttpMethod.POST && httpMethod != NXPHttpMethod.PUT &&
        httpMethod != NXPHttpMethod.PATCH && httpMethod != NXPHttpMethod.DELETE
    ) "" else "body: " + NXPJsonUtil.toJsonString(requestValues)

    ToyLog.dd("### ${this::class.simpleName} : \n$requestLine\n$headerString\n$bodyString")

    return call
}

/**
 * Assembled parameters from request.
 */
fun NXPRequest.assembledParameters(): String {
    // This is the same test asOKHttpCall uses to choose a body, so values never appear in both the
    // query and the body.
    if (HttpMethod.requiresRequestBody(httpMethod.name)) {
        ToyLog.dd("${this::class.simpleName}(${httpMethod.name}) does not require url parameters")
        return ""
    }
    var parameters = ""
    // Keys are added as they are and values are URL-encoded, so {"a" to 1, "b" to "x y"} gives
    // "?a=1&b=x+y". A null or empty map gives "".
    requestValues?.entries?.iterator()?.withIndex()?.forEach { (index, item) ->
        parameters += (if (index == 0) "?" else "&") + item.key + "=" + URLEncoder.encode(item.value.toString(), "UTF-8")
    }
    return parameters
}

/**
 * Assembled paths from path variables.
 */
fun NXPRequest.assembledPaths(): String {
    var paths = ""
    // Pairs are joined by slashes with no trailing slash, so [("user", 5), ("item", 9)] gives
    // "user/5/item/9". A null or empty list gives "".
    pathVariable?.forEachIndexed { index, entry ->
        paths += if (index != pathVariable!!.size - 1) "${entry.first}/${entry.second}/" else "${entry.first}/${entry.second}"
    }
    return paths
}

/**
 * Combine headers.
 */
private fun NXPRequest.combineHeaders(): Map<String, Any> = buildMap<String, Any> {
    // Later puts replace earlier keys, so additionalHeaders override headers, and Content-Type,
    // the game ids and User-Agent override both.
    putAll(headers)
    additionalHeaders?.let {
        putAll(it)
    }
    put("Content-Type", contentType)

    with(Games.getInstance()) {
        val relationship: NXPAuthRequestCredential = NXToySessionManager.getInstance().getAuthRequestCredential()
        val gameId: String = NXPApplicationConfigManager.getInstance().serviceId
        var playerCharacterId = getCharacterID().orEmpty()

        // Encode only when the id contains non-ASCII characters.
        if (playerCharacterId.any { it.code > 127 }) {
            try {
                // If encoding throws, the gcid header is sent empty and the request still goes
                // out.
                playerCharacterId = URLEncoder.encode(playerCharacterId, "UTF-8")
            } catch (ex: Exception) {
                playerCharacterId = ""
            }
        }

        put("gid", gameId)
        put("guid", relationship.getGuid().orEmpty())
        put("gsid", getNXCMDServerID().orEmpty())
        put("gcid", playerCharacterId)
        put("world_id", getWorldID().orEmpty())
        put("channel_id", getChannelID().orEmpty())
        // The stored user agent gets a fixed okhttp suffix.
        put(
            "User-Agent", "${NXToyCommonPreferenceController.getInstance().userAgent} okhttp/4.10.0"
        )
    }
}

/**
 * Get request body.
 * @return ByteArray? Body.
 */
fun NXPRequest.getRequestBody(): ByteArray? = requestValues?.run {
    // A null requestValues gives a null body. encryptData encrypts the same UTF-8 JSON that the
    // plain branch sends.
    if (this@getRequestBody is NXPEncryptable) {
        this@getRequestBody.encryptData(this)
    } else {
        NXPJsonUtil.toJsonString(this).orEmptyJsonString().toByteArray(Charsets.UTF_8)
    }
}
