package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent

/**
 * Lets observers follow the token updates and deletions that requests cause.
 */
interface NXPToyTokenEventPublisher {
    fun addToyTokenUpdateEventObserver(observer: NXPToyTokenUpdateEvent): Boolean

    fun removeToyTokenUpdateEventObserver(observer: NXPToyTokenUpdateEvent): Boolean
}
