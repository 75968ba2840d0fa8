package com.callalin.platform.ui.auth.delegate

import callback.BooleanCallback
import android.app.Activity
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.auth.ial.interfaces.NUIPrimaryPlatformChangeObserver

/**
 * Login actions the UI hands off; each sign-in or account call takes the current Activity and
 * reports its outcome through a BooleanCallback.
 */
interface NUILoginViewDelegate {
    fun loginWithType(activity: Activity, type: Int, callback: BooleanCallback)

    fun signInWithPendingAuthenticationInfo(activity: Activity, callback: BooleanCallback)

    fun signInWithAuthInfo(activity: Activity, authInfo: NXPProviderAuthenticationInfo, callback: BooleanCallback)

    fun changeAccount(activity: Activity, type: Int, callback: BooleanCallback)

    fun showTermsAndPrivacyPolicyWeb(activity: Activity, clickedText: String, termsLinkText: String)

    fun addPrimaryPlatformChangeObserver(observer: NUIPrimaryPlatformChangeObserver)

    fun removePrimaryPlatformChangeObserver(observer: NUIPrimaryPlatformChangeObserver)
}
