package com.callalin.core_ktx.core.networking.rpcs.push.request

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

/**
 * A request to the push server (the SDK API server's push paths), sent as JSON.
 */
abstract class NXPPushRequestBase : NXPRequest {
    override val baseUrl: String = NXPApplicationConfigManager.getInstance()
        .getServerURL(NXPApplicationConfigInterface.ServerType.InfaceSdkApi)
    override val headers: Map<String, Any> = mapOf("x-toy-service-id" to NXPApplicationConfigManager.getInstance().serviceId)
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<*, *>>? = null
}
