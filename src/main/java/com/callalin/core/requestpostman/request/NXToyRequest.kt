package com.callalin.core.requestpostman.request

import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken

/**
 * A request the postman sends: a JSON body posted to [path] of [serverType]'s server, whose answer
 * is parsed into [resultClass]. A request that is also NXPEncryptable has its body encrypted and
 * its answer decrypted with the same crypto type and key.
 */
abstract class NXToyRequest(
    val resultClass: Class<out NXToyResult>,
    private val serverType: NXPApplicationConfigInterface.ServerType = NXPApplicationConfigInterface.ServerType.Bolt
) : NXPRequest {
    override val baseUrl: String
        get() = NXPApplicationConfigManager.getInstance().getServerURL(serverType)

    override val pathVariable: List<Pair<*, *>>? = null

    override val headers: Map<String, Any>
        get() = mapOf(
            "npsn" to NXToySessionManager.getInstance().authRequestCredential.npsn,
            "x-toy-service-id" to NXPApplicationConfigManager.getInstance().serviceId
        )

    override val additionalHeaders: Map<String, Any>? = null

    companion object {
        /**
         * The fields of [body] as request values, under their JSON names; null fields are left out.
         */
        @JvmStatic
        fun valuesOf(body: Any): Map<String, Any> = GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
            .run { fromJson(toJson(body), object : TypeToken<Map<String, Any>>() {}.type) }
    }
}
