package com.callalin.platform.auth

import android.app.Activity

/**
 * A provider that signs the user in with its own screen or app and hands on what identifies them.
 */
interface NXPSignIn {
    fun signIn(activity: Activity, listener: NXPProviderAuthenticationListener)
}
