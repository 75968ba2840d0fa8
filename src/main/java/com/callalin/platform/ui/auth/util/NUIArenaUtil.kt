package com.callalin.platform.ui.auth.util

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager

/**
 * The pages of the Arena site: its terms of use, privacy policy and sign-up.
 */
object NUIArenaUtil {
    private fun arenaPage(page: String): String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.ArenaFront) + page

    @JvmStatic
    fun getTermURL(): String = arenaPage("/terms")

    @JvmStatic
    fun getPolicyURL(): String = arenaPage("/privacy")

    @JvmStatic
    fun getSignUpURL(): String = arenaPage("/signup")
}
