/*
 * Adapts LINE login to the platform's NXPSignIn interface on top of NPAuthPlugin. signIn calls
 * login, which runs NUILineWebOAuthHelper.doLineLogin in a main-thread coroutine and maps its
 * status to an error code; signIn then turns success into NXPProviderAuthenticationInfo built from
 * the result bundle, and any other code into NXPAuthError. The remaining plugin methods answer at
 * once without contacting LINE: token, user info, connection and logout report success with empty
 * or null data, and friends report 90200 with "not supported".
 */
package com.callalin.platform.ui.auth.provider.line

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kr.co.callalin.android.sns.NPAuthFriendsListener
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.android.sns.NPAuthPlugin

class NUILineLogin(context: Context) : NPAuthPlugin(context), NXPSignIn {

    override fun getProviderCode(): Int = NXToyLoginType.LoginTypeLine.value

    /**
     * Reports connected without checking any session.
     */
    override fun isConnected(): Boolean  = true

    override fun signIn(
        activity: Activity,
        listener: NXPProviderAuthenticationListener
    ) {
        // Any code other than SUCCESS becomes an NXPAuthError carrying the detail text and an
        // empty third field.
        login(activity) { resultCode, errorDetail: String, bundle ->
            if(resultCode != NXToyErrorCode.SUCCESS.code){
                listener.onFailure(
                    NXPAuthError(
                        resultCode,
                        errorDetail,
                        ""
                    )
                )
            } else {
                // A null bundle or missing key gives an empty string, so success can carry an
                // empty id or token.
                val id = bundle?.getString("KEY_ID", "") ?: ""
                val accessToken = bundle?.getString("KEY_ACCESSTOKEN", "") ?: ""

                listener.onSuccess(
                    NXPProviderAuthenticationInfo(
                        NXToyLoginType.LoginTypeLine.value,
                        id,
                        accessToken.toCharArray(),
                        null
                    )
                )
            }
        }
    }

    override fun getServiceName(): String = "line"

    override fun getAccessToken(applicationContext: Context?, listener: NPAuthListener?) {
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "", bundleOf())
    }

    override fun getUserInfo(applicationContext: Context?, listener: NPAuthListener?) {
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "", bundleOf())
    }

    override fun getFriends(applicationContext: Context?, nextPage: Boolean, listener: NPAuthFriendsListener?) {
        listener?.onResult(90200, "not supported", false, null)
    }

    override fun isConnect(applicationContext: Context?, listener: NPAuthListener?) {
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "", bundleOf())
    }

    override fun logout(applicationContext: Context?, listener: NPAuthListener?) {
        // Unlike the other stubs, logout passes a null bundle instead of an empty one.
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "", null)
    }

    override fun login(activity: Activity, listener: NPAuthListener) {
        // MainScope runs on the main dispatcher, so listener callbacks run on the main thread; the
        // scope is not kept, so this class never cancels it.
        MainScope().launch {

            val authHelper = NUILineWebOAuthHelper(getProviderCode())

            val ret = authHelper.doLineLogin(activity)

            // ret.first is the helper's status; any value other than 200, 400 or 0 matches no
            // branch and the listener is never called.
            when (ret.first) {
                200 -> {
                    val b = ret.second as Bundle?
                    listener.onResult(NXToyErrorCode.SUCCESS.code, "line login success", b)
                }

                // 400 maps to LINE_LOGIN_FAILED and 0 to LINE_LOGIN_USER_CANCELED, both with a
                // null bundle.
                400 -> listener.onResult(
                    NXToyErrorCode.LINE_LOGIN_FAILED.code,
                    "line login failed",
                    null
                )

                0 -> listener.onResult(
                    NXToyErrorCode.LINE_LOGIN_USER_CANCELED.code,
                    "line login cancelled",
                    null
                )
            }
        }
    }
}
