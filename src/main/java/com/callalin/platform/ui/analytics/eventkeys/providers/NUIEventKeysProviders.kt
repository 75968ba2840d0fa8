package com.callalin.platform.ui.analytics.eventkeys.providers

import com.callalin.platform.ui.analytics.eventkeys.providers.firebaseanalytics.NUIEventKeysFirebaseAnalytics
import com.callalin.platform.ui.analytics.eventkeys.providers.nxlog.NUIEventKeysNXLog

/**
 * The providers of the service's marketing tools.
 */
internal object NUIEventKeysProviders {
    private val providers = mapOf("firebase" to NUIEventKeysFirebaseAnalytics, "nxlog" to NUIEventKeysNXLog)

    /**
     * The provider of each tool in [marketingTool] that the SDK has, or null when none matches.
     */
    fun getProviders(marketingTool: List<String>?): List<NUIEventKeysProvider>? =
        marketingTool.orEmpty().mapNotNull { providers[it.lowercase()] }.ifEmpty { null }
}
