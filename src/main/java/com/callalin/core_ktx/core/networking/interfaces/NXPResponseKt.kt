/*
 * Turns an OkHttp response into a typed NXPResponse. The body is decrypted when T is
 * NXPDecryptable and then parsed from JSON. For cacheable requests, the result is then passed to
 * saveCacheIfNeeded.
 */
package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import okhttp3.Response
import kotlin.reflect.full.createInstance
import kotlin.reflect.full.isSubclassOf

inline fun <reified T : NXPResponse> Class<T>.createSuccessResponse(nxpRequest: NXPRequest, response: Response): T? {
    ToyLog.dd("### createSuccessResponse(${T::class.simpleName})")

    val body =
        when (T::class.isSubclassOf(NXPDecryptable::class)) {
            // A throwaway instance made with the no-argument constructor supplies the key and
            // type; createInstance throws if T lacks such a constructor.
            true -> (T::class.createInstance() as NXPDecryptable).decryptData(response.body)
            else -> response.body?.string()
        }

    ToyLog.dd("### HTTPResponse : $body")

    var obj: T? = null
    try {
        // A parse failure is printed and leaves obj null, so the caller gets null instead of an
        // exception.
        obj = NXPJsonUtil.fromObject(body, this)

    } catch (e: Exception) {
        e.printStackTrace()
    }

    // Only a successfully parsed result is cached.
    if (nxpRequest is NXPCacheable) {
        obj?.let { nxpRequest.saveCacheIfNeeded(response = it) }
    }

    return obj
}
