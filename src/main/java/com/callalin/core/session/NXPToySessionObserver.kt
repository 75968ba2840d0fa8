package com.callalin.core.session

/**
 * Told when the signed-in user changes ([onChange], null once signed out) or its session is updated.
 */
interface NXPToySessionObserver {
    fun onChange(session: NXToySession?)

    fun onUpdate(session: NXToySession)
}
