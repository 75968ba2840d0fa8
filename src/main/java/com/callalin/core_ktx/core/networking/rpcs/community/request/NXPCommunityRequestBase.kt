package com.callalin.core_ktx.core.networking.rpcs.community.request

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

/**
 * A request to the community server (the SDK API server's community paths) for the signed-in
 * user, whose token goes in the npToken header.
 */
abstract class NXPCommunityRequestBase : NXPRequest {
    override val baseUrl: String = NXPApplicationConfigManager.getInstance()
        .getServerURL(NXPApplicationConfigInterface.ServerType.InfaceSdkApi)
    override val headers: Map<String, Any> = mapOf(
        "x-toy-service-id" to NXPApplicationConfigManager.getInstance().serviceId,
        "npToken" to NXToySessionManager.getInstance().session.nptoken.orEmpty(),
    )
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<*, *>>? = null
}
