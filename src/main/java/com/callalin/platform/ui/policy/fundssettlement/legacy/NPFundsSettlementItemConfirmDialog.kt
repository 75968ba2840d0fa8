/*
 * Wraps the item confirmation dialog behind the older API for one item and splits its single
 * result callback into close and confirm. newInstance passes the item name both as the name and as
 * the one-element item list. The remaining calls forward to the wrapped dialog.
 */
package com.callalin.platform.ui.policy.fundssettlement.legacy

import android.app.Activity
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.model.NXToyTerm
import com.callalin.platform.ui.policy.fundssettlement.NUIFundsSettlementItemConfirmDialog

/**
 * The older item confirmation for one item and its price, over NUIFundsSettlementItemConfirmDialog:
 * a cancel is told as a close, anything else as a confirmation.
 */
class NPFundsSettlementItemConfirmDialog private constructor(private val dialog: NUIFundsSettlementItemConfirmDialog) {

    /**
     * For each result the wrapped dialog reports, exactly one of these two methods is called.
     */
    interface NPSettlementFundItemConfirmListener {
        fun onClose(result: NXToyResult)

        fun onConfirm(result: NXToyResult)
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity, itemName: String, itemPrice: String) =
            NPFundsSettlementItemConfirmDialog(NUIFundsSettlementItemConfirmDialog.newInstance(activity, itemName, listOf(itemName), itemPrice))
    }

    fun setResultListener(listener: NPSettlementFundItemConfirmListener) = dialog.setResultListener {
        // Only the user-canceled settlement code goes to onClose. Any other result, error codes
        // included, goes to onConfirm.
        if (it.errorCode == NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.code) listener.onClose(it) else listener.onConfirm(it)
    }

    fun setPolicyTerms(terms: List<NXToyTerm>) = dialog.setPolicyTerms(terms)

    fun showDialog(activity: Activity, tag: String) = dialog.showDialog(activity, tag)
}
