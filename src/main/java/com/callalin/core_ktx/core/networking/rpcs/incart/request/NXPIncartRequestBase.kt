package com.callalin.core_ktx.core.networking.rpcs.incart.request

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.cart.NXPCart
import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

/**
 * A request of the cart (incart) API on the Commerce server: the SDK key of incart and the
 * signed-in user's token go in its headers.
 */
abstract class NXPIncartRequestBase : NXPRequest {
    final override val baseUrl: String = NXPApplicationConfigManager.getInstance()
        .getServerURL(NXPApplicationConfigInterface.ServerType.Commerce)

    final override val headers: Map<String, Any> = mapOf(
        "x-api-key" to NXPCart.incartApiKey,
        "game_token" to (NXToySessionManager.getInstance().validSession?.nptoken ?: "")
    )

    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<String, Any>>? = null
}
