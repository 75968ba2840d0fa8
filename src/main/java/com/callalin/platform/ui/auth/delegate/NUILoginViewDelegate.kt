package com.callalin.platform.ui.auth.delegate

import android.app.Activity
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.auth.ial.interfaces.NUIPrimaryPlatformChangeObserver
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Login actions the UI hands off; each sign-in or account call takes the current Activity and
 * reports its outcome, a sign-in result, to its callback.
 */
interface NUILoginViewDelegate {
    fun loginWithType(activity: Activity, type: Int, callback: (NXToyResult) -> Unit)

    fun signInWithPendingAuthenticationInfo(activity: Activity, callback: (NXToyResult) -> Unit)

    fun signInWithAuthInfo(activity: Activity, authInfo: NXPProviderAuthenticationInfo, callback: (NXToyResult) -> Unit)

    fun changeAccount(activity: Activity, type: Int, callback: (NXToyResult) -> Unit)

    fun showTermsAndPrivacyPolicyWeb(activity: Activity, clickedText: String, termsLinkText: String)

    fun addPrimaryPlatformChangeObserver(observer: NUIPrimaryPlatformChangeObserver)

    fun removePrimaryPlatformChangeObserver(observer: NUIPrimaryPlatformChangeObserver)
}
