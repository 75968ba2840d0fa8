/*
 * Sends get and put funds settlement policy requests tagged with the device's mobile country and
 * network codes, and passes each result unchanged to the listener. Both public calls go through
 * post, which reads the two codes and builds the request.
 */
package com.callalin.platform.ui.policy.fundssettlement

import android.app.Activity
import android.content.Context
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core_ktx.core.utils.NXPTelephonyUtil
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import kr.co.callalin.npaccount.auth.request.NXToyFundsSettlementPolicyRequest

/**
 * The funds settlement policy over the policy server, for the device's network (0 when unknown);
 * each answer is an NXToyFundsSettlementPolicyResult.
 */
class NXPFundsSettlementPolicyImplV2 : NXPFundsSettlementPolicy {
    /**
     * A get concerns no product, so an empty product id is sent.
     */
    override fun getPolicy(activity: Activity, listener: NUILegacyListener) = post(activity, "get", "", listener)

    override fun putPolicy(context: Context, productId: String, listener: NUILegacyListener) = post(context, "put", productId, listener)

    private fun post(context: Context, method: String, productId: String, listener: NUILegacyListener) {
        // A missing or non-numeric code becomes 0, and leading zeros are lost. For example, "05"
        // gives 5 and null gives 0.
        val mcc = NXPTelephonyUtil.getMcc(context)?.toIntOrNull() ?: 0
        val mnc = NXPTelephonyUtil.getMnc(context)?.toIntOrNull() ?: 0
        NXToyRequestPostman.getInstance().postRequest(NXToyFundsSettlementPolicyRequest(method, mcc, mnc, productId)) { listener.onResult(it) }
    }
}
