package com.callalin.platform.ui.auth.account

import android.content.Context
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment

/**
 * The signed-in user's account in the authentication environment the service runs in.
 */
object NUIAccountFactory {
    /**
     * A Nexon account (KRPC, and TPA, which signs in with one), a MintRocket account (Arena), or
     * null where the environment has no account the SDK can act on.
     */
    @JvmStatic
    fun getAccount(context: Context, environment: NXPAuthenticationEnvironment): NUIAccount? {
        val session = NXToySessionManager.getInstance().session
        return when (environment) {
            NXPAuthenticationEnvironment.KRPC, NXPAuthenticationEnvironment.TPA -> NUIKrpcAccount(context, session)
            NXPAuthenticationEnvironment.ARENA -> NUIMintRocketAccount(context, session)
            else -> null
        }
    }
}
