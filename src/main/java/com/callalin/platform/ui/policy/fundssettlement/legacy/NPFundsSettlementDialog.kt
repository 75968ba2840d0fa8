package com.callalin.platform.ui.policy.fundssettlement.legacy

import android.app.Activity
import com.callalin.core.session.model.NXToyTerm
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.policy.fundssettlement.NUIFundsSettlementAgeCheckDialog

/**
 * The older funds settlement agreement for one item and its price: the age check of
 * NUIFundsSettlementAgeCheckDialog, without the server's validation of the birth date.
 */
class NPFundsSettlementDialog private constructor(private val dialog: NUIFundsSettlementAgeCheckDialog) {

    companion object {
        @JvmStatic
        fun newInsatnce(activity: Activity, itemName: String, itemPrice: String) =
            NPFundsSettlementDialog(NUIFundsSettlementAgeCheckDialog.newInstance(activity, itemName, listOf(itemName), itemPrice))
    }

    fun setResultListener(listener: NUILegacyListener?) = dialog.setResultListener { listener?.onResult(it) }

    fun setPolicyTerms(terms: List<NXToyTerm>) = dialog.setPolicyTerms(terms)

    fun showDialog(activity: Activity, tag: String) = dialog.showDialog(activity, tag)
}
