package com.callalin.core_ktx.core.networking.interfaces

/**
 * A request whose response may be kept and answered again without a call to the server.
 */
interface NXPCacheable {
    /**
     * The key the response is kept under.
     */
    fun getIdentifier(): String

    fun saveCacheIfNeeded(response: NXPResponse)

    /**
     * The kept response, or null when there is none.
     */
    fun getCachedResponse(): NXPResponse?

    fun removeCacheResponse(): Boolean
}
