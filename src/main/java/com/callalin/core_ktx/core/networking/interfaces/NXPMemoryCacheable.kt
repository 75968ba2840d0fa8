/*
 * Holds one insertion-ordered map, shared by every implementer, for memory-cached request results.
 */
package com.callalin.core_ktx.core.networking.interfaces

import java.util.LinkedHashMap

interface NXPMemoryCacheable : NXPCacheable {
    companion object {
        val requestCacheMap: LinkedHashMap<String, Any> = LinkedHashMap()
    }
}
