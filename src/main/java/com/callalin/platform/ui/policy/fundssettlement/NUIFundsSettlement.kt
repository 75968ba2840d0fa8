/*
 * Picks a confirmation dialog from a purchase policy's status and forwards the dialog's
 * NXToyResult to the caller's listener. Status 2 shows the age-check dialog and passes putPolicy
 * as its validation step, so a birth value entered there is sent to the server. Status 1 shows a
 * plain item confirmation dialog. Any other status shows nothing and never calls the listener.
 * Both dialogs receive the policy's terms before being shown.
 */
package com.callalin.platform.ui.policy.fundssettlement

import android.app.Activity
import android.content.Context
import com.callalin.core.push.NXPPolicy
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.bolt.policy.NXPPutFundsSettlementPolicyResponse
import com.callalin.core_ktx.core.utils.NXPTelephonyUtil
import com.callalin.core_ktx.policy.NXPFundsSettlement

class NUIFundsSettlement {
    fun showFundsSettlement(activity: Activity, policy: NXPPolicy, itemName: String, itemDetailsList: MutableList<String>, totalPrice: String, listener: (NXToyResult) -> Unit) {
        if (policy.status == 2) {
            NUIFundsSettlementAgeCheckDialog.newInstance(activity, itemName, itemDetailsList, totalPrice).run {
                setResultListener { result -> listener(result) }
                // The dialog supplies the context, birth value and callback, and putPolicy answers
                // through that callback asynchronously.
                setPolicyValidation { context, birth, policyValidationCallback ->
                    putPolicy(context, birth, policyValidationCallback)
                }
                setPolicyTerms(policy.termsList)
                showDialog(activity, "NUIFundsSettlementAgeCheckDialog")
            }
        } else if (policy.status == 1) {
            NUIFundsSettlementItemConfirmDialog.newInstance(activity, itemName, itemDetailsList, totalPrice).run {
                setResultListener { result -> listener(result) }
                setPolicyTerms(policy.termsList)
                showDialog(activity, "NUIFundsSettlementItemConfirmDialog")
            }
        }
    }

    private fun putPolicy(context: Context, birth: String, listener: (Int, String, Int) -> Unit) {
        // A missing or non-numeric country or network code is sent as 0.
        val mcc = NXPTelephonyUtil.getMcc(context)?.toIntOrNull() ?: 0
        val mnc = NXPTelephonyUtil.getMnc(context)?.toIntOrNull() ?: 0
        // The callback always gets an error code, an error text that is empty when absent, and a
        // subscription flag. The flag is 0 on a non-success error code, a transport failure or a
        // missing result, and otherwise is the server's isSubscription value.
        NXPFundsSettlement.putFundsSettlementPolicy(mcc, mnc, birth, object : NXPNetworkCallback<NXPPutFundsSettlementPolicyResponse> {
            override fun onSuccess(response: NXPPutFundsSettlementPolicyResponse) {
                val errorCode = response.errorCode
                val errorText = response.errorText.orEmpty()
                if (errorCode != NXToyErrorCode.SUCCESS.code) {
                    listener(errorCode, errorText, 0)
                } else {
                    ToyLog.d("putPolicy: result - ${response.result}")
                    listener(errorCode, errorText, response.result?.isSubscription ?: 0)
                }
            }

            override fun onFailure(nxpError: NXPError) {
                val errorCode = nxpError.errorCode
                val errorText = nxpError.errorText.orEmpty()
                listener(errorCode, errorText, 0)
            }
        })
    }
}
