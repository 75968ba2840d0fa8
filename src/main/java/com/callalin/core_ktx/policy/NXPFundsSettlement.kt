/*
 * Sends a funds-settlement policy update by building a put request from the caller's mcc, mnc and
 * birth, plus the current session's auth credential and the shared request configuration, then
 * enqueueing it on a new bolt request manager; the method returns nothing, so the outcome reaches
 * the caller only through the listener.
 */
package com.callalin.core_ktx.policy

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuth
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.policy.NXPPutFundsSettlementPolicyRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.policy.NXPPutFundsSettlementPolicyResponse

object NXPFundsSettlement {
    fun putFundsSettlementPolicy(
        mcc: Int,
        mnc: Int,
        birth: String,
        listener: NXPNetworkCallback<NXPPutFundsSettlementPolicyResponse>,
    ) {
        // A new manager instance is made on each call and is not kept after the request is handed
        // off.
        NXPBoltRequestManager().also { manager ->
            NXPPutFundsSettlementPolicyRequest(
                authRequestCredential = NXToySessionManager.getInstance().authRequestCredential,
                requestConfiguration = NXPAuth.requestConfiguration,
                mcc = mcc,
                mnc = mnc,
                birth = birth,
            ).also {
                manager.enqueue(
                    nxpRequest = it,
                    responseType = NXPPutFundsSettlementPolicyResponse::class.java,
                    callback = listener,
                )
            }
        }
    }
}
