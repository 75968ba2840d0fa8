package com.callalin.platform.ui.push

import android.app.Activity
import android.content.Context
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse
import com.callalin.core_ktx.core.networking.rpcs.push.NXPPushRequestManager
import com.callalin.core_ktx.core.networking.rpcs.push.request.NXPPushPolicyRequest
import com.callalin.core_ktx.core.networking.rpcs.push.response.NXPPushPolicyResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.push.NXPPush
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.push.model.NUIActivityDetectionLogInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage

/**
 * The push layer: registers the device's push token for the signed-in user, and reports each push
 * that arrives to the push server.
 */
class NUIPush private constructor() {

    companion object {
        private val shared by lazy { NUIPush() }

        @JvmStatic
        fun getInstance(): NUIPush = shared
    }

    private var sessionObserver: NXPToySessionObserver? = null

    private fun NXPError.toNUIError() = NUIError(errorCode, errorText.orEmpty(), errorDetail.orEmpty())

    private fun callback(listener: ((NUIError) -> Unit)?) = object : NXPNetworkCallback<NXPEmptyResponse> {
        override fun onSuccess(response: NXPEmptyResponse) {
            listener?.invoke(NUIError(NXToyErrorCode.SUCCESS.code, ""))
        }

        override fun onFailure(nxpError: NXPError) {
            ToyLog.e(Push.PUSH, "push token request failed: ${nxpError.toJsonString()}")
            listener?.invoke(nxpError.toNUIError())
        }
    }

    /**
     * Registers [token] for the signed-in user; [listener] is told the outcome (code 0 is success).
     */
    fun registerPush(context: Context, token: String, listener: ((NUIError) -> Unit)?) {
        NXPPush.registerPush(token, NXToySessionManager.getInstance().session.nptoken, callback(listener))
    }

    /**
     * Removes the signed-in user's token from the push server: an empty token is registered.
     */
    fun unregisterPush(context: Context, listener: ((NUIError) -> Unit)?) {
        NXPPush.registerPush("", NXToySessionManager.getInstance().session.nptoken, callback(listener))
    }

    /**
     * From now on, a user who signs in has the device's token registered for them.
     */
    fun addSessionObserver(context: Context) {
        if (sessionObserver != null) return
        val appContext = context.applicationContext
        sessionObserver = object : NXPToySessionObserver {
            override fun onChange(session: NXToySession?) {
                val token = NUIFcmUtil().getRegistrationToken(appContext)
                if (session != null && token.isNotEmpty()) registerPush(appContext, token, null)
            }

            override fun onUpdate(session: NXToySession) {}
        }.also { NXToySessionManager.getInstance().addToySessionObserver(it) }
    }

    private fun policyRequest(policies: NUIPushPolicies?, listener: (NUIError?, NUIPushPolicies?) -> Unit) {
        val values = policies?.let { NXPJsonUtil.fromObject<Map<String, Any>>(it.toString()) }
        NXPPushRequestManager().enqueue(
            NXPPushPolicyRequest(NXToySessionManager.getInstance().session.nptoken.orEmpty(), values),
            NXPPushPolicyResponse::class.java,
            object : NXPNetworkCallback<NXPPushPolicyResponse> {
                override fun onSuccess(response: NXPPushPolicyResponse) =
                    listener(null, NUIPushPolicies.from(response.policies?.toString() ?: "{}"))

                override fun onFailure(nxpError: NXPError) = listener(nxpError.toNUIError(), null)
            })
    }

    /**
     * Reads the signed-in user's push policies from the push server; NotRegisteredNpsn when the
     * user has no push token registered.
     */
    fun getPolicy(context: Context, listener: (NUIError?, NUIPushPolicies?) -> Unit) = policyRequest(null, listener)

    /**
     * Keeps [policies] as the signed-in user's push policies; [listener] is told the outcome (code 0
     * is success).
     */
    fun setPolicy(context: Context, policies: NUIPushPolicies, listener: (NUIError) -> Unit) =
        policyRequest(policies) { error, _ -> listener(error ?: NUIError(NXToyErrorCode.SUCCESS.code, "")) }

    /**
     * Acknowledges [message] to the push server; a push held for the user's activity is also
     * logged with [activityDetectionInfo].
     */
    fun onPushReceive(context: Context, message: NUINotificationMessage, activityDetectionInfo: NUIActivityDetectionLogInfo) {
        val payload = NXPJsonUtil.fromObject<Map<String, Any>>(message.originalJson).orEmpty()
        NXPPush.sendAck(payload)
        if (activityDetectionInfo.isPush) {
            NXPPush.sendPushLog(NXPJsonUtil.fromObject<Map<String, Any>>(NXPJsonUtil.toJsonString(activityDetectionInfo).orEmpty()).orEmpty(), message = payload)
        }
    }

    /**
     * Opens the push menu with [option]'s title and labels; it works through the two managers, and
     * [listener] is told when it closes.
     */
    fun showPushSettingDialog(
        activity: Activity,
        policyManager: PolicyManagerDelegate,
        termsManager: TermsManagerDelegate,
        authenticationEnvironment: NXPAuthenticationEnvironment,
        option: NUIPushMenuOption?,
        listener: (NUIError) -> Unit,
    ) {
        NUIAdInformationDialog.newInstance(activity, option ?: NUIPushMenuOption()).apply {
            policyManagerDelegate = policyManager
            termsManagerDelegate = termsManager
            currentAuthenticationEnvironment = authenticationEnvironment
            resultListener = listener
        }.showDialog(activity, NUIAdInformationDialog.TAG)
    }
}
