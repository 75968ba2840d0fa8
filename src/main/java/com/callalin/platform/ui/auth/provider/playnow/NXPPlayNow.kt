/*
 * Each sign-in path reads the device's local credential through NXPLocalCredential, creating it
 * when absent, and hands on its identifier. Logout deletes the credential, and the connection
 * checks only ask whether it can still be loaded. Every listener here is called directly inside
 * the method that receives it.
 */
package com.callalin.platform.ui.auth.provider.playnow

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.auth.playnow.NXPLocalCredential
import kr.co.callalin.android.sns.NPAuthFriendsListener
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.android.sns.NPAuthPlugin

/**
 * The play-now sign-in: the device's local credential is the account; signing out deletes it.
 */
class NXPPlayNow(context: Context) : NPAuthPlugin(context), NXPSignIn {
    private val appContext: Context = context.applicationContext

    /**
     * Uses the activity as the context, while login uses the application context. Both create the
     * credential if none is stored.
     */
    override fun signIn(activity: Activity, listener: NXPProviderAuthenticationListener) {
        listener.onSuccess(NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypePlayNow.value, NXPLocalCredential.loadOrCreate(activity).identifier))
    }

    override fun getProviderCode(): Int = NXToyLoginType.LoginTypePlayNow.value

    override fun getServiceName(): String = "playnow"

    override fun login(activity: Activity?, listener: NPAuthListener?) {
        val identifier = NXPLocalCredential.loadOrCreate(appContext).identifier
        listener?.onResult(AuthErrorCode.Success.value, "", Bundle().apply { putString("identifier", identifier) })
    }

    /**
     * After this, isConnected is false until the next signIn or login creates a new credential.
     */
    override fun logout(context: Context?, listener: NPAuthListener?) {
        NXPLocalCredential.delete(appContext)
        listener?.onResult(AuthErrorCode.Success.value, "", null)
    }

    /**
     * Answers as isConnect does, with success or 90200 and a null bundle, so no user details are
     * returned.
     */
    override fun getUserInfo(context: Context?, listener: NPAuthListener?) = isConnect(context, listener)

    override fun getFriends(context: Context?, nextPage: Boolean, listener: NPAuthFriendsListener?) {
        // Always answers 90200 with no friends, whatever the page.
        listener?.onResult(90200, "", false, null)
    }

    override fun getAccessToken(context: Context?, listener: NPAuthListener?) {
        listener?.onResult(AuthErrorCode.Success.value, "", Bundle())
    }

    override fun isConnect(context: Context?, listener: NPAuthListener?) {
        listener?.onResult(if (isConnected()) AuthErrorCode.Success.value else 90200, "", null)
    }

    /**
     * True exactly when a stored credential can be loaded, so the answer changes after login,
     * signIn or logout.
     */
    override fun isConnected(): Boolean = NXPLocalCredential.load(appContext) != null
}
