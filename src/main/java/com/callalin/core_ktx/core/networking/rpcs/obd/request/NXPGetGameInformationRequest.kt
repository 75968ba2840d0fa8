/*
 * Describes a GET request for game information, sent to the server URL the app config gives for
 * the NGM server type, with an Authorization header only when a web token is given.
 */
package com.callalin.core_ktx.core.networking.rpcs.obd.request

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * @hidden
 */
@ExcludeFromDocs
internal class NXPGetGameInformationRequest(
    val packageName: String,
    val market: Int,
    val environment: String,
    webToken: String,
) : NXPRequest {
    override val baseUrl: String = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.NGM)
    override val httpMethod = NXPHttpMethod.GET
    override val headers: Map<String, Any> = when {
        // An empty token gives an empty header map rather than a blank Authorization value.
        webToken.isNotEmpty() -> mutableMapOf("Authorization" to webToken)
        else -> mutableMapOf()
    }
    override val additionalHeaders = null
    /**
     * For example "a.b", 3 and "" give /game-info/mobile/a.b/3, and environment "dev" gives
     * /game-info/mobile/a.b/3/dev.
     */
    override val path
        get() = "/game-info/mobile/${packageName}/${market}${if (environment.isEmpty()) "" else "/${environment}"}"
    override val pathVariable = null
}
