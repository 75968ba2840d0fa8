/*
 * Turns an NXPRequest into an OkHttp Call. The URL is the base URL plus the path, with a query
 * string built from requestValues for methods that carry no body. Methods that carry a body send
 * requestValues as JSON instead, encrypted when the request is NXPEncryptable. Each call gets its
 * own client from NXPOkHttpClient, and the request is logged before the call is returned.
 */
package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.NXPOkHttpClient
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import java.net.URLEncoder
import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.http.HttpMethod

/**
 * Returns null when requestValues is null.
 */
fun NXPRequest.getEncryptedBody(): ByteArray? {
    requestValues?.let {
        return if (this is NXPEncryptable)
            encryptData(it)
         else
             NXPJsonUtil.toJsonString(it)!!.toByteArray()
    }

    return null
}

/**
 * For example, [("user","7"),("item","3")] gives "user/7/item/3", while a null list gives "".
 */
fun NXPRequest.assembledPaths() = pathVariable?.let {
    "${pathVariable?.mapIndexed { index, pair ->
        if (index != pathVariable!!.size - 1) "${pair.first}/${pair.second}/" else "${pair.first}/${pair.second}"
    }?.joinToString("")}"
} ?: ""

/**
 * Entries are printed as key=value with the value URL-encoded, so {a=1, b=2} gives "?a=1&b=2".
 */
fun NXPRequest.assembledParameters() =
    if (HttpMethod.requiresRequestBody(httpMethod.name)) {
        // For methods OkHttp says need a body, such as POST or PUT, the values travel in the body
        // instead.
        ToyLog.dd("${this::class.simpleName}(${httpMethod.name}) does not require url parameters")
        ""
    } else {
        // Only values are URL-encoded; keys are inserted as they are.
        requestValues?.entries?.mapIndexed { i, v ->
            (if (i == 0) "?" else "&") + v.key + "=" + URLEncoder.encode(v.value.toString(), "UTF-8")
        }?.joinToString(separator = "") ?: ""
    }

fun NXPRequest.asOKHttpCall(): Call {
    val okHttpClient = NXPOkHttpClient(this).build()
    val url = baseUrl + path + assembledParameters()
    // The merge mutates headers in place, so the interceptor later sees the extra entries. This
    // assumes headers is really a MutableMap.
    if (headers != null && additionalHeaders != null) {
        (headers as MutableMap<String, Any>).putAll(additionalHeaders!!)
    }
    val request = Request.Builder()
        .url(url)
        .method(
            method = httpMethod.name,
            body = if (HttpMethod.requiresRequestBody(httpMethod.name)) {
                // For these methods requestValues must be non-null, because OkHttp's method()
                // rejects a null body for them.
                getEncryptedBody()?.toRequestBody()
            } else null
        )
        .build()

    val call = okHttpClient.newCall(request)

    val reqLog = "$httpMethod $url\n"
    val headerLog = "header:$headers\n"
    // Only POST logs a body, and it logs the plain JSON, not the encrypted bytes.
    val bodyLog = if (httpMethod == NXPHttpMethod.POST)
        "body: ${NXPJsonUtil.toJsonString(requestValues)}"
    else ""

    val dumpLog = "### HTTPRequest : \n$reqLog$headerLog$bodyLog"
    ToyLog.dd(dumpLog)
    return call
}
