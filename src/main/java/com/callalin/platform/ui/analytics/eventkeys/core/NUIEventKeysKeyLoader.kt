package com.callalin.platform.ui.analytics.eventkeys.core

import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.response.NXPGetEventKeysResponse

/**
 * The event keys the server gave: for each event title, the key of each marketing tool.
 */
internal object NUIEventKeysKeyLoader {
    private var eventKeys: Map<String, Map<String, String>> = emptyMap()

    fun setEventKeys(response: NXPGetEventKeysResponse) {
        eventKeys = response.result?.eventKeys.orEmpty().associateBy { it["eventTitle"].orEmpty() }
    }

    /**
     * The key [keyName] (e.g. "fAKey") of [eventTitle], or null when the title has none.
     */
    fun getEventKey(eventTitle: String, keyName: String): String? = eventKeys[eventTitle]?.get(keyName)
}
