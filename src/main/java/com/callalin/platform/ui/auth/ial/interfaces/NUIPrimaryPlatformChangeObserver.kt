package com.callalin.platform.ui.auth.ial.interfaces

/**
 * Told the new primary platform when the signed-in user's primary platform changes.
 */
fun interface NUIPrimaryPlatformChangeObserver {
    fun onChangePrimaryPlatform(primaryPlatformType: String)
}
