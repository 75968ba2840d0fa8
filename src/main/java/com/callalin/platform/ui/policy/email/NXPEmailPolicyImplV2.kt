package com.callalin.platform.ui.policy.email

import android.content.Context
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import kr.co.callalin.npaccount.auth.request.NXToyEmailPolicyRequest

/**
 * The email policy over the policy server: the signed-in user's email address read, subscribed
 * or unsubscribed; each answer is an NXToyEmailPolicyResult.
 */
class NXPEmailPolicyImplV2 {
    fun getPolicy(context: Context, listener: NUILegacyListener?) =
        post("get", NXToySessionManager.getInstance().session.emailId.orEmpty(), listener)

    fun putPolicy(emailAddress: String, listener: NUILegacyListener?) = post("put", emailAddress, listener)

    fun deletePolicy(emailAddress: String, listener: NUILegacyListener?) = post("delete", emailAddress, listener)

    private fun post(method: String, emailAddress: String, listener: NUILegacyListener?) =
        NXToyRequestPostman.getInstance().postRequest(NXToyEmailPolicyRequest(method, emailAddress)) { listener?.onResult(it) }
}
