package com.callalin.platform.ui.security.otp

import android.app.Activity
import com.callalin.core.session.NXToySession
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo

/**
 * A second factor (OTP, 2FA) checked after a provider's sign-in, or for a cached account before
 * it is signed in again; the listener is told the sign-in info to go on with, or the error.
 */
interface OtpProvider {
    fun authenticateWithOtp(activity: Activity?, providerAuthenticationInfo: NXPProviderAuthenticationInfo?, listener: NXPProviderAuthenticationListener)

    fun authenticateWithOtpForCachedSession(activity: Activity?, cachedSession: NXToySession, listener: NXPProviderAuthenticationListener)
}
