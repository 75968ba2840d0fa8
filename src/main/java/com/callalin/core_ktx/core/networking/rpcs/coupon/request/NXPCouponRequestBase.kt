/*
 * Base for coupon requests. Headers and base URL are fixed once at construction from the current
 * valid session's token, the device locale and the CouponApi server URL. The final overrides keep
 * subclasses from changing them.
 */
package com.callalin.core_ktx.core.networking.rpcs.coupon.request

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

abstract class NXPCouponRequestBase : NXPRequest {
    final override val headers: Map<String, Any>

    final override val baseUrl: String

    init {
        val validSession: NXToySession? = NXToySessionManager.getInstance().validSession
        // With no valid session the token is an empty string, so the header is still sent.
        val token = validSession?.nptoken ?: ""
        // Example: a locale code en_US becomes en-US, then en-us.
        val lang = NXPDevice.getLocale().getLocaleCode().replace('_', '-').lowercase()

        headers = mutableMapOf(
            "game_token" to token,
            "lang" to lang
        )
        baseUrl = NXPApplicationConfigManager.getInstance()
            .getServerURL(NXPApplicationConfigInterface.ServerType.CouponApi)
    }
}
