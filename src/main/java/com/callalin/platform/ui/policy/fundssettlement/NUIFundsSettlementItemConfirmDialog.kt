/*
 * Shows the final purchase confirmation for a settlement-fund item and reports the user's choice
 * to a listener as a single NXToyResult. newInstance packs the item name, detail lines and total
 * price into the arguments Bundle. The result listener and the policy terms are passed by setters
 * instead and must be set before the view is created. createView reads the arguments, fills the
 * view with Japanese-localized strings and wires the buttons; the confirm button opens a yes/no
 * alert, and only its yes button produces a success result. Every exit path that reports a result
 * goes through handleResult, which calls the listener and then dismisses the dialog.
 */
package com.callalin.platform.ui.policy.fundssettlement

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.terms.NXPTermsManager
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.policy.fundssettlement.view.NUISettlementFundItemConfirmView
import com.callalin.platform.ui.util.NUILocaleManager

class NUIFundsSettlementItemConfirmDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {

    /**
     * Each path that reports a result calls this once. It may stay null, in which case
     * handleResult only dismisses.
     */
    private var resultListener: ((NXToyResult) -> Unit)? = null
    private var itemName: String = ""
    private var itemDetailsList: List<String> = emptyList()
    /**
     * Built lazily from itemDetailsList the first time it is read; in createView that happens
     * after the list is loaded from the arguments. For ["A", "B"] it gives "A\n\nB".
     */
    private val itemsString by lazy { itemDetailsList.joinToString("\n\n") }
    private var totalPrice: String = ""
    /**
     * This list is not in the arguments Bundle, so only the setter fills it. Terms set after
     * createView has run are not shown.
     */
    private var policyTerms: List<NXToyTerm> = emptyList()
    private lateinit var context: Context

    /**
     * Confirm, close and back all go through here, so each outcome both notifies the listener and
     * closes the dialog.
     */
    private fun handleResult(result: NXToyResult) {
        resultListener?.invoke(result)
        dismiss()
    }

    fun setPolicyTerms(policyTerms: List<NXToyTerm>) {
        this.policyTerms = policyTerms
    }

    fun setResultListener(listener: (NXToyResult) -> Unit) {
        resultListener = listener
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.nui_settlement_fund_item_confirm_view, container, false) as NUISettlementFundItemConfirmView
        // Strings come from a context forced to the Japanese locale, whatever the device language.
        // onConfirm reuses this field, so it relies on createView having run first.
        context = NUILocaleManager.localizedContext(applicationContext, NXPLocale.LOCALE.JA_JP)

        // Missing keys fall back to empty values rather than failing.
        itemName = arguments.getString(KEY_ITEM_NAME) ?: ""
        itemDetailsList = arguments.getStringArrayList(KEY_ITEM_DETAILS_LIST) ?: emptyList()
        totalPrice = arguments.getString(KEY_TOTAL_PRICE) ?: ""

        view.setTitle(context.getString(R.string.npsettlementfund_item_confirm_title))
        view.setItemDetailText(itemsString)
        view.setItemPriceText(totalPrice)

        // Terms
        for (p in policyTerms) {
            // Each term becomes a tappable row prefixed with a middle dot, and tapping it opens
            // that term's detail by its termID.
            view.addTerm("· ${p.title}", object : NUIClickListener() {
                override fun onSwallowClick(view: View) {
                    NXPTermsManager.getInstance().showTermsDetail(activity, p.termID)
                }
            })
        }

        view.setOnConfirmButton(context.getString(R.string.npsettlementfund_item_purchase), object : NUIClickListener() {
            public override fun onSwallowClick(view: View) {
                onConfirm()
            }
        })

        view.setOnCloseButtonClickListener(object : NUIClickListener() {
            public override fun onSwallowClick(view: View) {
                // Closing reports the user-cancel code, so the listener is still called.
                handleResult(NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.code, "user cancel", "user cancel"))
            }
        })

        return view
    }

    private fun onConfirm() {
        val alertDialog  = NUIAlertDialog(activity)
        val message = context.getString(R.string.npsettlementfund_item_confirm_desc)
        // Unlike the main view, the alert joins the details with single newlines, so ["A", "B"]
        // becomes "A\nB" in the first format slot, with the total price in the second.
        alertDialog.setMessage(
            String.format(
                message,
                itemDetailsList.joinToString("\n"),
                totalPrice
            )
        )
        alertDialog.setPositiveButton(context.getString(R.string.yes), object : NUIClickListener() {
            override fun onSwallowClick(view: View) {
                // Code 0 with the GetPolicyList request tag marks the purchase as confirmed. This
                // is the only success result the dialog sends.
                val result = NXToyResult(0, "", "")
                result.requestTag = NXToyRequestTag.GetPolicyList.value
                handleResult(result)
            }
        })
        // No listener is given for the no button, so it sends no result and this dialog stays
        // open.
        alertDialog.setNegativeButton(context.getString(R.string.no), null)
        alertDialog.show()
    }

    /**
     * Created on first access as a bar that fills its parent and starts hidden.
     */
    override val progressView: NUIProgressBar by lazy {
        val progressBar = NUIProgressBar(activity).apply {
            layoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            visibility = View.GONE
        }
        progressBar
    }

    /**
     * The qualified super picks the NUIProgressView implementation for this and the other progress
     * overrides.
     */
    override fun hideProgress() {
        super<NUIProgressView>.hideProgress()
    }

    override fun isShowingProgress(): Boolean {
        return super<NUIProgressView>.isShowingProgress()
    }

    override fun onBackPressed() {
        // Back reports the same cancel result as the close button.
        handleResult(NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.code, "user cancel", "user cancel"))
        super.onBackPressed()
    }

    override fun showProgress() {
        super<NUIProgressView>.showProgress()
    }

    companion object {
        const val TAG: String = "NUIFundsSettlementItemConfirmDialog"
        const val KEY_ITEM_NAME = "itemName"
        const val KEY_ITEM_DETAILS_LIST = "itemDetailsList"
        const val KEY_TOTAL_PRICE = "totalPrice"

        /**
         * The theme and the texts travel in the Bundle. itemDetailsList is copied into an
         * ArrayList because putStringArrayList takes only that type.
         */
        fun newInstance(
            activity: Activity,
            itemName: String,
            itemDetailsList: List<String>,
            totalPrice: String,
        ): NUIFundsSettlementItemConfirmDialog {
            val dialog = NUIFundsSettlementItemConfirmDialog()
            val bundle = Bundle()
            bundle.putInt("android:theme", getToyDefaultTheme(activity))
            bundle.putString(KEY_ITEM_NAME, itemName)
            bundle.putStringArrayList(KEY_ITEM_DETAILS_LIST, ArrayList(itemDetailsList))
            bundle.putString(KEY_TOTAL_PRICE, totalPrice)
            dialog.setArguments(bundle)
            return dialog
        }
    }
}
