/*
 * Asks for parental agreement before a settlement-fund purchase and, on agreement, hands off to
 * NUIFundsSettlementItemConfirmDialog. It is built by newInstance with the same argument keys as
 * the item dialog. Its listener and policy terms are set by setters before it is shown. Yes opens
 * the item dialog with this dialog's values and terms and routes that dialog's result back through
 * this dialog's handleResult, so the caller's listener gets the final purchase or cancel result.
 * No, close and back end the flow here with a disagree or cancel result.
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
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.policy.fundssettlement.view.NUISettlementFundParentConfirmView
import com.callalin.platform.ui.util.NUILocaleManager

class NUIFundsSettlementParentConfirmDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {

    /**
     * The item dialog's result is forwarded here as well, so this listener sees the outcome of
     * both steps.
     */
    private var resultListener: ((NXToyResult) -> Unit)? = null
    private var itemName: String = ""
    private var itemDetailsList: List<String> = emptyList()
    private var totalPrice: String = ""
    /**
     * Passed on to the item dialog. As there, it comes only from the setter, not from the Bundle.
     */
    private var policyTerms: List<NXToyTerm> = emptyList()
    private lateinit var context: Context

    private fun handleResult(result: NXToyResult) {
        resultListener?.invoke(result)
        dismiss()
    }

    /**
     * This dialog stays open beneath the item dialog. It is dismissed only when the item dialog
     * reports back through handleResult.
     */
    private fun showSettlementFundItemConfirm() {
        val dialog = NUIFundsSettlementItemConfirmDialog.newInstance(
            activity,
            itemName,
            itemDetailsList,
            totalPrice
        )

        // Forwarding through handleResult, rather than straight to resultListener, also dismisses
        // this dialog when the item dialog finishes.
        dialog.setResultListener { result -> handleResult(result) }
        dialog.setPolicyTerms(policyTerms)
        dialog.showDialog(activity, NUIFundsSettlementItemConfirmDialog.TAG)
    }

    fun setPolicyTerms(policyTerms: List<NXToyTerm>) {
        this.policyTerms = policyTerms
    }

    fun setResultListener(listener: (NXToyResult) -> Unit) {
        resultListener = listener
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.nui_settlement_fund_parent_confirm_view, container, false) as NUISettlementFundParentConfirmView
        // Strings are always in Japanese, whatever the device locale, matching the item dialog.
        context = NUILocaleManager.localizedContext(applicationContext, NXPLocale.LOCALE.JA_JP)

        itemName = arguments.getString(KEY_ITEM_NAME) ?: ""
        itemDetailsList = arguments.getStringArrayList(KEY_ITEM_DETAILS_LIST) ?: emptyList()
        totalPrice = arguments.getString(KEY_TOTAL_PRICE) ?: ""

        view.setTitle(context.getString(R.string.npsettlementfund_minor_agree_title))
        // itemName fills both slots of the format string.
        view.setDescriptionText(
            String.format(
                context.getString(R.string.npsettlementfund_minor_agree_desc),
                itemName,
                itemName
            )
        )

        view.setYesButton(context.getString(R.string.yes), object : NUIClickListener() {
            public override fun onSwallowClick(view: View) {
                showSettlementFundItemConfirm()
            }
        })
        view.setNoButton(context.getString(R.string.no), object : NUIClickListener() {
            public override fun onSwallowClick(view: View) {
                val result: NXToyResult =
                    NXToyResult(
                        NXToyErrorCode.SETTLEMENT_FUND_DISAGREE.code,
                        "Not agree",
                        "Not agree"
                    )
                // Disagreement carries the same GetPolicyList tag as the item dialog's success
                // result but a SETTLEMENT_FUND_DISAGREE code, so listeners must check the code to
                // tell the two apart.
                result.requestTag = NXToyRequestTag.GetPolicyList.value
                handleResult(result)
                dismiss()
            }
        })

        view.setOnCloseButtonClickListener(object : NUIClickListener() {
            public override fun onSwallowClick(view: View) {
                // Closing reports the user-cancel code, like back.
                handleResult(NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.code, "user cancel", "user cancel"))
            }
        })

        // This goes through onBackPressed, which, like the close button and the item dialog's
        // back press, passes a user cancel result to the listener.
        view.setOnBackButtonClickListener(object : NUIClickListener() {
            override fun onSwallowClick(view: View) {
                onBackPressed()
            }
        })

        return view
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

    /**
     * super is not called, so the dialog is closed only by the dismiss in handleResult.
     */
    override fun onBackPressed() {
        handleResult(NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.code, "user cancel", "user cancel"))
    }

    override fun showProgress() {
        super<NUIProgressView>.showProgress()
    }

    companion object {
        const val TAG: String = "NUIFundsSettlementParentConfirmDialog"
        const val KEY_ITEM_NAME = "itemName"
        const val KEY_ITEM_DETAILS_LIST = "itemDetailsList"
        const val KEY_TOTAL_PRICE = "totalPrice"

        /**
         * Uses the same keys as the item dialog's factory. The values loaded from this Bundle are
         * later passed to that factory unchanged, along with the theme from getToyDefaultTheme.
         */
        fun newInstance(
            activity: Activity,
            itemName: String,
            itemDetailsList: List<String>,
            totalPrice: String,
        ): NUIFundsSettlementParentConfirmDialog {
            val dialog = NUIFundsSettlementParentConfirmDialog()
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
