/*
 * Collects a birth year and month before a settlement fund purchase, checks it through a
 * validation callback the caller supplies, then opens either an item-confirmation or a
 * parent-confirmation dialog. The caller builds the dialog with newInstance, then sets the
 * validation, the policy terms and the result listener before it is shown. createView reads the
 * arguments and wires the date picker, confirm and close buttons. A picked date fills currentYear
 * and currentMonth; confirm shows a yes/no alert, and yes runs validate, whose callback picks the
 * next dialog or shows a toast. Results from the child dialogs and from back/close go through
 * handleResult.
 */
package com.callalin.platform.ui.policy.fundssettlement

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.common.NUIDatePickerDialog
import com.callalin.platform.ui.common.NUIDatePickerView
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.policy.fundssettlement.view.NUISettlementFundAgeCheckView
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.util.NUIToastUtil

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class NUIFundsSettlementAgeCheckDialog: NUIDialogBase(), NUIProgressView<NUIProgressBar> {

    companion object {

        const val TAG = "NUIFundsSettlementAgeCheckDialog"
        const val KEY_ITEM_NAME = "itemName"
        const val KEY_ITEM_DETAILS_LIST = "itemDetailsList"
        const val KEY_TOTAL_PRICE = "totalPrice"
        @JvmStatic
        fun newInstance(activity: Activity, itemName: String, itemDetailsList: List<String>, totalPrice: String): NUIFundsSettlementAgeCheckDialog {
            val dialog = NUIFundsSettlementAgeCheckDialog()
            val arg = Bundle()
            arg.putInt("android:theme", getToyDefaultTheme(activity))
            arg.putString(KEY_ITEM_NAME, itemName)
            arg.putStringArrayList(KEY_ITEM_DETAILS_LIST, ArrayList(itemDetailsList))
            arg.putString(KEY_TOTAL_PRICE, totalPrice)
            dialog.arguments = arg
            return dialog
        }
    }

    override val progressView: NUIProgressBar by lazy {
        val view = NUIProgressBar(activity)
        view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.visibility = View.GONE
        view
    }
    /**
     * Receives the activity, the year-month string and a completion callback that gets a result
     * code, a message and a validation number used to choose the next dialog.
     */
    private var policyValidation: ((Activity, String, (Int, String, Int) -> Unit) -> Unit)? = null
    private var resultListener: ((NXToyResult) -> Unit)? = null
    private lateinit var context: Context

    /**
     * -1 means no date has been picked yet; onConfirm does nothing while either value is below 1.
     */
    private var currentYear: Int = -1
    private var currentMonth: Int = -1
    private var itemName: String = ""
    private var itemDetailsList: List<String> = emptyList()
    private var totalPrice: String = ""
    private var policyTerms: List<NXToyTerm> = emptyList()

    fun setPolicyTerms(policyTerms: List<NXToyTerm>) {
        this.policyTerms = policyTerms
    }

    fun setPolicyValidation(policyValidation: (Activity, String, (Int, String, Int) -> Unit) -> Unit) {
        this.policyValidation = policyValidation
    }

    fun setResultListener(listener: (NXToyResult) -> Unit) {
        resultListener = listener
    }

    /**
     * Notifies the listener before dismissing, so every result passed in here is reported exactly
     * once from this dialog.
     */
    private fun handleResult(result: NXToyResult) {
        resultListener?.invoke(result)
        dismiss()
    }

    private fun onConfirm() {
        if(currentYear < 1 || currentMonth < 1) return
        val dataDialogDesc = context.getString(R.string.npsettlementfund_birthday_confirm_desc)

        // Year and month are passed as strings, so the localized format is filled with plain
        // numbers, e.g. "2005" and "3".
        val desc = String.format(dataDialogDesc, currentYear.toString(), currentMonth.toString())
        val dialog = NUIAlertDialog(activity)
        dialog.setMessage(desc)
        dialog.setPositiveButton(context.getString(R.string.yes), object : NUIClickListener(){
            override fun onSwallowClick(view: View) {
                validate()
            }
        })
        dialog.setNegativeButton(context.getString(R.string.no), null)
        dialog.show()
    }

    private fun showSettlementFundItemConfirm() {
        val dialog = NUIFundsSettlementItemConfirmDialog.newInstance(activity, itemName, itemDetailsList, totalPrice)
        dialog.setResultListener { result ->
            handleResult(result)
        }
        dialog.setPolicyTerms(policyTerms)
        dialog.showDialog(activity, "NUIFundsSettlementItemConfirmDialog")
    }

    private fun validate() {
        // Joins the numbers with no padding: 2005 and 3 give "20053", while 2005 and 12 give
        // "200512".
        val paramYearMonth = String.format("%s%s", currentYear, currentMonth)
        showProgress()
        // Copying the mutable property into a local lets Kotlin smart-cast it to non-null for the
        // call below.
        val policyValidation = policyValidation
        if (policyValidation != null) {
            policyValidation.invoke(activity, paramYearMonth) { resultCode, resultMessage, validationNumber ->
                hideProgress()
                if (resultCode == NXToyErrorCode.SUCCESS.code) {
                    // 1 leads to the item confirmation and 0 or 2 to the parent confirmation; any
                    // other value opens nothing and leaves this dialog showing.
                    when(validationNumber) {
                        1 -> showSettlementFundItemConfirm()
                        0, 2 -> {
                            val dialog = NUIFundsSettlementParentConfirmDialog.newInstance(activity, itemName, itemDetailsList, totalPrice)
                            dialog.setResultListener { result ->
                                handleResult(result)
                            }
                            dialog.setPolicyTerms(policyTerms)
                            dialog.showDialog(activity, "NUIFundsSettlementParentConfirmDialog")
                        }
                    }
                } else {
                    // The toast is posted through MainScope, which runs it on the main dispatcher.
                    MainScope().launch {
                        NUIToastUtil.show(activity, resultMessage, Toast.LENGTH_SHORT)
                    }
                }
            }
        } else {
            // Without a validation callback the spinner is simply hidden and the flow stops here.
            hideProgress()
        }

    }
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.nui_settlement_fund_age_check_view, container, false) as NUISettlementFundAgeCheckView
        // First access creates the lazy progress bar, which starts hidden and fills the root view.
        view.addView(progressView)
        // All strings in this dialog come from this Japanese-localized context, whatever the
        // device locale; it is lateinit, so it must be assigned here before any click handler
        // reads it.
        context = NUILocaleManager.localizedContext(applicationContext, NXPLocale.LOCALE.JA_JP)
        itemName = arguments.getString(KEY_ITEM_NAME) ?: ""
        itemDetailsList = arguments.getStringArrayList(KEY_ITEM_DETAILS_LIST) ?: emptyList()
        totalPrice = arguments.getString(KEY_TOTAL_PRICE) ?: ""
        val title = context.getString(R.string.npsettlementfund_title)
        view.setTitle(title)

        val desc = context.getString(R.string.npsettlementfund_desc)
        val modifiedDesc = String.format(desc, itemName)
        view.setDescriptionText(modifiedDesc)

        val datePickerListener = object : NUIDatePickerView.NXPDatePickerListener {
            // Stores the picked date, shows it formatted in the birthday field and enables the
            // confirm button.
            override fun onConfirm(year: Int, month: Int) {
                currentYear = year
                currentMonth = month
                val dataResId = context.getString(R.string.npsettlementfund_birthday)

                val date = String.format(dataResId, currentYear, currentMonth)
                view.setBirthDay(date)
                view.setConfirmButtonEnabled(true)
            }

            override fun onCancel() {

            }

        }
        val confirmText = context.getString(R.string.confirm)
        view.setConfirmButton(confirmText, object : NUIClickListener() {
            override fun onSwallowClick(view: View) {
                onConfirm()
            }

        })
        view.setOnBirthDayEditTextClickListener(object : NUIClickListener() {
            override fun onSwallowClick(view: View) {
                // Returns without opening the picker if the dialog is no longer attached to an
                // activity.
                val activity = this@NUIFundsSettlementAgeCheckDialog.activity ?: return

                val dialog = NUIDatePickerDialog.newInstance(activity)
                dialog.setDatePickerListener(datePickerListener)
                dialog.showDialog(activity, "NUIDatePickerDialog")
            }
        })
        view.setOnCloseButtonClickListener(object : NUIClickListener() {
            override fun onSwallowClick(view: View) {
                onBackPressed()
            }
        })
        return view
    }

    /**
     * Reports SETTLEMENT_FUND_USER_CANCELED to the listener; handleResult already dismisses the
     * dialog before the base back handling runs.
     */
    override fun onBackPressed() {
        handleResult(NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.code, "user cancel", "user cancel"))
        super.onBackPressed()
    }
}
