/*
 * Callbacks for a provider's sign-in: onSuccess receives the sign-in info, and onFailure receives
 * the error and its code.
 */
package com.callalin.platform.auth

import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo

/**
 * The outcome of a provider's sign-in.
 */
interface NXPProviderAuthenticationListener {
    fun onSuccess(info: NXPProviderAuthenticationInfo)

    fun onFailure(error: NXPAuthError)
}
