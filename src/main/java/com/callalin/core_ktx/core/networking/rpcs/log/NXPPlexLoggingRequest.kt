package com.callalin.core_ktx.core.networking.rpcs.log

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.log.model.NXPToyLog

/**
 * One log waiting to be posted to the log server; [isSentLog] marks it as in flight.
 */
internal class NXPPlexLoggingRequest(val toyLog: NXPToyLog) {
    var isSentLog: Boolean = false

    val baseUrl: String
        get() = NXPApplicationConfigManager.getInstance()
            .getServerURL(NXPApplicationConfigInterface.ServerType.Plex)
}
