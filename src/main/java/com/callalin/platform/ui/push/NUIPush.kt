package com.callalin.platform.ui.push

import android.app.Activity
import android.content.Context
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.platform.ui.model.NUIError
import kr.co.callalin.npaccount.auth.request.NXToyGetPushPolicyRequest
import kr.co.callalin.npaccount.auth.request.NXToySetPushPolicyRequest
import kr.co.callalin.npaccount.auth.result.NXToyPushPolicyResult

/**
 * The push layer's policies and menu: the signed-in user's push policies read and set on the push
 * server, and the push menu (the ad information dialog) opened.
 */
class NUIPush private constructor() {

    companion object {
        private val shared by lazy { NUIPush() }

        @JvmStatic
        fun getInstance(): NUIPush = shared
    }

    /**
     * [listener] gets no error and the policies, or the error and no policies.
     */
    fun getPolicy(context: Context, listener: (NUIError?, NUIPushPolicies?) -> Unit) {
        NXToyRequestPostman.getInstance().postRequest(NXToyGetPushPolicyRequest()) { result ->
            if (result.errorCode == NXToyErrorCode.SUCCESS.code && result is NXToyPushPolicyResult) {
                listener(null, result.result)
            } else {
                listener(NUIError(result.errorCode, result.errorText.orEmpty(), result.errorDetail.orEmpty()), null)
            }
        }
    }

    /**
     * [listener] gets the outcome: code 0 is success.
     */
    fun setPolicy(context: Context, policies: NUIPushPolicies, listener: (NUIError) -> Unit) {
        NXToyRequestPostman.getInstance().postRequest(NXToySetPushPolicyRequest(policies)) { result ->
            listener(NUIError(result.errorCode, result.errorText.orEmpty(), result.errorDetail.orEmpty()))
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
