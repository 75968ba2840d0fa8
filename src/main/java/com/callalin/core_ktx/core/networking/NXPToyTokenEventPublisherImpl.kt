/*
 * Keeps a list of token update observers and passes each token update or deletion on to all of
 * them in registration order. It receives these events through the same NXPToyTokenUpdateEvent
 * interface that it relays.
 */
package com.callalin.core_ktx.core.networking

import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.interfaces.NXPToyTokenEventPublisher

import java.util.concurrent.CopyOnWriteArrayList

internal object NXPToyTokenEventPublisherImpl :
    NXPToyTokenEventPublisher,
    NXPToyTokenUpdateEvent {

    /**
     * A copy-on-write list lets observers be added or removed while events are being delivered,
     * because each forEach walks a snapshot of the list.
     */
    private val mutableTokenUpdateEventObservers by lazy {
        CopyOnWriteArrayList<NXPToyTokenUpdateEvent>()
    }

    override fun addToyTokenUpdateEventObserver(observer: NXPToyTokenUpdateEvent): Boolean {
        // An observer that is already registered is not added again, and the call returns false.
        if (mutableTokenUpdateEventObservers.contains(observer)) return false
        return mutableTokenUpdateEventObservers.add(observer)
    }

    override fun onDeleteToken(guid: String?, npToken: String) {
        ToyLog.dd(message = "onDeleteToken guid = $guid")
        mutableTokenUpdateEventObservers.forEach { observer ->
            observer.onDeleteToken(guid, npToken)
        }
    }

    override fun onUpdateToken(guid: String?, npToken: String) {
        ToyLog.dd(message = "onUpdateToken guid = $guid")
        mutableTokenUpdateEventObservers.forEach { observer ->
            observer.onUpdateToken(guid, npToken)
        }
    }

    override fun removeToyTokenUpdateEventObserver(observer: NXPToyTokenUpdateEvent): Boolean =
        mutableTokenUpdateEventObservers.remove(observer)
}
