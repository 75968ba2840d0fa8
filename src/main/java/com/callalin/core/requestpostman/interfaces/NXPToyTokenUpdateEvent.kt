package com.callalin.core.requestpostman.interfaces

/**
 * Told when a request renews an account's token or finds it no longer valid.
 */
interface NXPToyTokenUpdateEvent {
    fun onDeleteToken(npid: String?, accessToken: String)

    fun onUpdateToken(npid: String?, accessToken: String)
}
