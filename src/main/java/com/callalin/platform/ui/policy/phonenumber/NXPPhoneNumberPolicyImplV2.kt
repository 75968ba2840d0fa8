package com.callalin.platform.ui.policy.phonenumber

import android.app.Activity
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import kr.co.callalin.npaccount.auth.request.NXToyPhoneNumberPolicyRequest

/**
 * The phone number policy over the policy server; each answer is an NXToyPhoneNumberPolicyResult.
 */
class NXPPhoneNumberPolicyImplV2 : NXPPhoneNumberPolicy {
    override fun getPolicy(activity: Activity, phoneNumber: String?, listener: NUILegacyListener?) = post("get", phoneNumber, listener)

    override fun putPolicy(phoneNumber: String?, listener: NUILegacyListener?) = post("put", phoneNumber, listener)

    override fun deletePolicy(phoneNumber: String?, listener: NUILegacyListener?) = post("delete", phoneNumber, listener)

    private fun post(method: String, phoneNumber: String?, listener: NUILegacyListener?) =
        NXToyRequestPostman.getInstance().postRequest(NXToyPhoneNumberPolicyRequest(method, phoneNumber.orEmpty())) { listener?.onResult(it) }
}
