package com.callalin.platform.ui.auth.provider.beanfun

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core_ktx.core.utils.NXPJsonUtil as NXJsonUtil
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebInfo

import kr.co.callalin.android.sns.NPAuthFriendsListener
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.android.sns.NPAuthPlugin
import com.callalin.core_ktx.core.android.NXPActivityResultManager as NPActivityResultManager

import org.json.JSONObject

/**
 * <로그인>
 * beanfun 로그인시, beanfun 앱이 설치되어 있으면 앱을 통한 로그인 진행.
 * beanfun 로그인시, beanfun 앱이 설치되어 있지 않으면 WebView 를 통한 로그인 진행.
 * 로그인 성공하면, onResult 시, accessToken 을 반환.
 *
 * <로그아웃>
 * beanfun 은 단독 로그아웃(토큰 폐기)은 Not Supported로 처리한다.
 */
class NUIBeanfun(applicationContext: Context?) : NPAuthPlugin(applicationContext), NXPSignIn {

    companion object {
        private const val SERVICE_NAME = "beanfun"

        /**
         * Used both to register the result callback and to start the app activity; the callback
         * ignores results that carry any other request code.
         */
        private const val REQ_BEANFUN_LOGIN = 0xBEAF
    }

    override fun getProviderCode(): Int {
        return NXToyLoginType.LoginTypeBeanfun.value
    }

    override fun getServiceName(): String {
        return SERVICE_NAME
    }

    override fun login(activity: Activity, listener: NPAuthListener) {
        val configManager = NXPApplicationConfigManager.getInstance()

        val packageName = activity.applicationContext.packageName
        val clientId = configManager.beanfunClientId
        val gameName = configManager.beanfunGameName

        // Both values are needed to build the app request; if either one is empty, neither the app
        // path nor the web path is tried.
        if (clientId.isEmpty() || gameName.isEmpty()) {
            listener.onResult(AuthErrorCode.BeanfunInvalidClientId.value, "beanfun clientID is invalid.", null)
            return
        }

        val openIdLoginIntent = getBeanfunAppLoginIntent(packageName, clientId, gameName)
        // resolveActivity returns null when no installed app handles the beanfunapp scheme, and
        // login then falls back to the web dialog.
        openIdLoginIntent.resolveActivity(activity.packageManager)?.let {
            startBeanfunLoginWithApp(activity, openIdLoginIntent, listener)
        } ?: run {
            startBeanfunLoginWithWebView(activity, listener)
        }
    }

    /**
     * The request travels as a JSON string in the openid_request_data extra, with the client ID
     * stored under the key gamaId.
     */
    private fun getBeanfunAppLoginIntent(packageName: String, gamaId: String, gameName: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("beanfunapp://gameLogin")
        val json = JSONObject()
        json.put("packageName", packageName)
        json.put("gamaId", gamaId)
        json.put("gameName", gameName)
        intent.putExtra("openid_request_data", json.toString())
        return intent
    }

    private fun startBeanfunLoginWithApp(activity: Activity, openIdLoginIntent: Intent, listener: NPAuthListener) {
        // The callback is registered before the activity is started, so it is already in place
        // when the result returns.
        NPActivityResultManager.getInstance().registerActivityResultCallback(REQ_BEANFUN_LOGIN) { requestCode, resultCode, data ->
            if (requestCode != REQ_BEANFUN_LOGIN) {
                return@registerActivityResultCallback
            }

            // Any result other than RESULT_OK, including the standard RESULT_CANCELED from backing
            // out of the app, is reported as a user cancel with a localized message.
            if (resultCode != Activity.RESULT_OK) {
                listener.onResult(AuthErrorCode.UserCancel.value, NUILocaleManager.localizedContext(activity.applicationContext).getString(
                    R.string.npres_logincancel),
                    null)
                return@registerActivityResultCallback
            }

            if (data == null) {
                listener.onResult(AuthErrorCode.BeanfunInvalidSignInResponse.value, "beanfun signIn response is invalid.", null)
                return@registerActivityResultCallback
            }

            // The app's reply is a JSON string in openid_result_data, which is parsed into
            // NUIBeanfunOpenIdResult.
            val resultJsonStr = data.getStringExtra("openid_result_data")
            if (resultJsonStr.isNullOrEmpty()) {
                listener.onResult(AuthErrorCode.BeanfunInvalidSignInResponse.value, "beanfun signIn response is invalid.", null)
                return@registerActivityResultCallback
            }

            val openIdResult = NXJsonUtil.fromObject(resultJsonStr, NUIBeanfunOpenIdResult::class.java)
            // A null parse result and a missing token both collapse to an empty string, so they
            // lead to the same invalid-response error.
            val accessToken = openIdResult?.accessToken.orEmpty()
            if (accessToken.isEmpty()) {
                listener.onResult(AuthErrorCode.BeanfunInvalidSignInResponse.value, "beanfun signIn response is invalid.", null)
                return@registerActivityResultCallback
            }

            val token = Bundle()
            token.putString("KEY_ACCESSTOKEN", accessToken)
            listener.onResult(AuthErrorCode.Success.value, "", token)
        }

        activity.startActivityForResult(openIdLoginIntent, REQ_BEANFUN_LOGIN)
    }

    private fun startBeanfunLoginWithWebView(activity: Activity, listener: NPAuthListener) {
        // The client ID is read and checked again here because this method does not receive it
        // from login.
        val clientId = NXPApplicationConfigManager.getInstance().beanfunClientId
        if (clientId.isEmpty()) {
            listener.onResult(AuthErrorCode.BeanfunInvalidClientId.value, "beanfun clientID is invalid.", null)
            return
        }
        val url = "https://openid.beanfun.com/GotoRegister?clientId=$clientId"
        val webInfo = NUIWebInfo(url)
        webInfo.setHasTitleBar(false)
        val dialog = NUIBeanfunLoginWebDialog.newInstance(activity, webInfo)
        // Shared by the fail and close listeners, so a page failure and the user closing the
        // dialog both reach the caller as UserCancel.
        val failAndCloseListener: () -> Unit = {
            dialog.dismiss()
            listener.onResult(AuthErrorCode.UserCancel.value, NUILocaleManager.localizedContext(activity.applicationContext).getString(
                R.string.npres_logincancel),
                null)
        }

        dialog.setFailListener(failAndCloseListener)
        dialog.setCloseListener(failAndCloseListener)
        // The second callback argument is ignored and only the access token is passed on; every
        // outcome dismisses the dialog before reporting.
        dialog.setSuccessListener { accessToken: String, _: String ->
            dialog.dismiss()
            if (accessToken.isEmpty()) {
                listener.onResult(AuthErrorCode.BeanfunInvalidSignInResponse.value, "beanfun signIn response is invalid.", null)
                return@setSuccessListener
            }

            val token = Bundle()
            token.putString("KEY_ACCESSTOKEN", accessToken)
            listener.onResult(AuthErrorCode.Success.value, "", token)
        }
        dialog.showDialog(activity, "NUIBeanfunLoginWebDialog")
    }

    override fun logout(applicationContext: Context?, listener: NPAuthListener?) {
        // Reports a success code with no bundle, so callers that check only the code treat logout
        // as done.
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "not supported", null)
    }

    override fun getUserInfo(applicationContext: Context?, listener: NPAuthListener?) {
        // Beanfun 은 UserInfo 를 내려주지 않음.
        val userInfo = Bundle()
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "", userInfo)
    }

    override fun getFriends(applicationContext: Context?, nextPage: Boolean, listener: NPAuthFriendsListener?) {
        // Code 90200 with a not-supported message, no next page and no friends list.
        listener?.onResult(90200, "not supported", false, null)
    }

    override fun getAccessToken(applicationContext: Context?, listener: NPAuthListener?) {
        val token = Bundle()
        // The token is empty because the access token is delivered only through login's callback
        // and is not kept by this class.
        token.putString("KEY_ACCESSTOKEN", "")

        listener?.onResult(NXToyErrorCode.SUCCESS.code, "", token)
    }

    override fun isConnect(applicationContext: Context?, listener: NPAuthListener?) {
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "", null)
    }

    override fun isConnected(): Boolean {
        // Always false, since no session state is kept between calls.
        return false
    }

    override fun signIn(activity: Activity, listener: NXPProviderAuthenticationListener) {
        login(activity, object : NPAuthListener {
            override fun onResult(errorCode: Int, errorMessage: String, token: Bundle?) {
                if (NXToyErrorCode.SUCCESS.code != errorCode) {
                    // A failure passes on the code and message, with the third field of
                    // NXPAuthError left empty.
                    listener.onFailure(NXPAuthError(errorCode, errorMessage, ""))
                    return
                }
                // The token becomes the credential, with an empty ID and email; if token is null,
                // accessToken is null and a null CharArray is passed on.
                val accessToken = token?.getString("KEY_ACCESSTOKEN", "")
                val providerAuthenticationInfo = NXPProviderAuthenticationInfo(
                    NXToyLoginType.LoginTypeBeanfun.value,
                    "",
                    accessToken?.toCharArray(),
                    ""
                )
                listener.onSuccess(providerAuthenticationInfo)
            }
        })
    }
}
