/*
 * Arena sign-in provider built on NPAuthPlugin and NXPSignIn. signIn calls login, which shows
 * NXPArenaLoginDialog and passes the dialog's code, message and bundle through unchanged. signIn
 * then reads the email ID and password from that bundle and packs them into
 * NXPProviderAuthenticationInfo. The other plugin methods do no work of their own and answer at
 * once with fixed results, mostly a success code with empty or no data.
 */
package com.callalin.platform.ui.auth.provider.arena

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core_ktx.core.extensions.isValidEmail
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.auth.provider.arena.view.NXPArenaLoginDialog

import kr.co.callalin.android.sns.NPAuthFriendsListener
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.android.sns.NPAuthPlugin

class NUIArena(applicationContext: Context?) : NPAuthPlugin(applicationContext) , NXPSignIn {

    companion object {
        /**
         * Codes for closing the login dialog or backing out of it; they are public and are not
         * read anywhere in this class.
         */
        const val CODE_CLOSE_CLICK = 90203 // Close click
        const val CODE_BACK_CLICK = 90204    // Back click

        private const val SERVICE_NAME = "Arena"
        /**
         * Bundle keys that signIn reads the email ID and password from in the login dialog's
         * result.
         */
        const val KEY_EMAIL_ID_TO_PASS_BUNDLE = "KEY_EMAIL_ID"
        const val KEY_PASSWORD_TO_PASS_BUNDLE = "KEY_PASSWORD"
    }

    override fun getProviderCode(): Int {
        return NXToyLoginType.LoginTypeNXArena.value

    }

    override fun getServiceName(): String {
        return SERVICE_NAME
    }

    /**
     * The dialog's result is forwarded as-is; with a null listener the result is simply dropped.
     */
    override fun login(activity: Activity, listener: NPAuthListener?) {
        val dialog = NXPArenaLoginDialog.newInstance(activity)
        dialog.setResultListener { errorCode, errorDetail: String, bundle ->
            listener?.onResult(errorCode, errorDetail, bundle)
        }
        dialog.showDialog(activity, "NXPArenaLoginDialog")
    }

    override fun logout(applicationContext: Context?, listener: NPAuthListener?) {
        // Nothing is revoked; logout reports success straight away with no bundle.
        listener?.onResult(AuthErrorCode.Success.value, "", null)
    }

    override fun getUserInfo(applicationContext: Context?, listener: NPAuthListener?) {
        // Delegates to isConnect, so user info is always a success with an empty Bundle.
        isConnect(applicationContext) { errorCode, errorDetail: String, bundle ->
            listener?.onResult(errorCode, errorDetail, bundle)
        }
    }

    override fun getFriends(applicationContext: Context?, nextPage: Boolean, listener: NPAuthFriendsListener?) {
        // Code 90200 with no message, no next page and no friends list; the beanfun provider
        // returns the same code for friends.
        listener?.onResult(90200, null, false, null)
    }

    override fun getAccessToken(applicationContext: Context?, listener: NPAuthListener?) {
        val bundle = Bundle()
        // Both tokens are empty strings, yet the result is still reported as success.
        bundle.putString("KEY_ACCESSTOKEN", "")
        bundle.putString("KEY_SECRETTOKEN", "")

        listener?.onResult(AuthErrorCode.Success.value, "", bundle)
    }

    override fun isConnect(applicationContext: Context?, listener: NPAuthListener?) {
        listener?.onResult(AuthErrorCode.Success.value, "", Bundle())
    }

    override fun isConnected(): Boolean {
        // Always false, even though isConnect reports success.
        return false
    }

    override fun signIn(activity: Activity, listener: NXPProviderAuthenticationListener) {
        login(activity, object : NPAuthListener {
            override fun onResult(errorCode: Int, errorMessage: String, token: Bundle?) {
                // Any code other than Success goes to onFailure, with the message used for both
                // text fields of NXPAuthError.
                if (AuthErrorCode.Success.value != errorCode) {
                    listener.onFailure(NXPAuthError(errorCode, errorMessage, errorMessage))
                    return
                }
                // A null bundle or a missing key gives an empty string here rather than a failure.
                val emailId = token?.getString(KEY_EMAIL_ID_TO_PASS_BUNDLE) ?: ""
                val password = token?.getString(KEY_PASSWORD_TO_PASS_BUNDLE) ?: ""
                // The ID itself is always passed on; the separate email field is filled only when
                // the ID validates as an email, otherwise it is empty.
                val emailToPass: String = if (emailId.isValidEmail()) emailId else ""
                // The password is handed over as a CharArray.
                val providerAuthenticationInfo: NXPProviderAuthenticationInfo = NXPProviderAuthenticationInfo(
                    NXToyLoginType.LoginTypeNXArena.value,
                    emailId,
                    password.toCharArray(),
                    emailToPass
                )
                listener.onSuccess(providerAuthenticationInfo)
            }
        })

    }
}
