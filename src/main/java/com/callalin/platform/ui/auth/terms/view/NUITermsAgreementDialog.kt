/*
 * Presents the terms a user must accept before signing in and reports the outcome to a callback.
 * The dialog builds a header list and a terms list from the view model's observable fields. It
 * sends clicks on agree, on cancel and on a term's arrow to the view model. It watches that model
 * for the agreement result, an error or a parental-consent prompt. Observers are registered before
 * the view model is initialized, so the first values reach the adapters. The dialog closes itself
 * when a result or an error arrives. A cancel is set as an error, so it ends on the same failure
 * path.
 */
package com.callalin.platform.ui.auth.terms.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.terms.NXPTermsManager
import com.callalin.platform.ui.auth.terms.view.adapter.NUIGdprTermsAdapter
import com.callalin.platform.ui.auth.terms.view.adapter.NUISimpleListHeaderAdapter
import com.callalin.platform.ui.auth.terms.view.adapter.NUITermsAdapter
import com.callalin.platform.ui.auth.terms.viewmodel.NUITermsAgreementViewModel
import com.callalin.platform.ui.auth.terms.viewmodel.NUITermsRecyclerItem
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * The terms to agree to at sign-in: the header lines, then a row per term not yet agreed (GDPR
 * rows when [isGdpr]); agree is enabled once every required term is checked and sends the
 * agreement, whose token goes to [Callback.onComplete]. Cancel (after an alert when asked) and
 * errors go to [Callback.onFailure]. A term's arrow opens the term.
 */
open class NUITermsAgreementDialog : NUIDialogBase() {
    /**
     * The token given to onComplete is the one in the view model's agreement result, and it may be
     * null.
     */
    interface Callback {
        fun onComplete(agreedTermsList: List<NXToyTerm>, accessToken: String?)
        fun onFailure(error: NUIError)
    }

    companion object {
        /**
         * The terms list, cancel flag, ticket and GDPR flag are set as plain fields on the new
         * instance. Only the theme goes into the arguments, where NUIDialogBase.onCreate reads it.
         */
        fun newInstance(activity: Activity, termsList: List<NXToyTerm>, alertWhenCancel: Boolean, ticket: String?, isGdpr: Boolean) =
            NUITermsAgreementDialog().apply {
                this.termsList = termsList
                this.alertWhenCancel = alertWhenCancel
                this.ticket = ticket
                this.isGdpr = isGdpr
                arguments = bundleOf("android:theme" to getToyDefaultTheme(activity))
            }
    }

    protected var termsList: List<NXToyTerm> = emptyList()
    private var alertWhenCancel = false
    private var ticket: String? = null
    protected var isGdpr = false
    private var callback: Callback? = null
    /**
     * The view model is created with the dialog and released in onDestroy.
     */
    val viewModel = NUITermsAgreementViewModel()

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /** The terms shown and the filter choosing them; the sign-up list is [termsList]. */
    protected open fun initializeViewModel() = viewModel.initialize(
        applicationContext, NXPService.getAuthenticationEnvironment(), NXPDevice.getCountry(),
        termsList, termsList, NUITermsAgreementViewModel.FILTER_FOR_SIGN_IN
    )

    protected open fun agree() {
        // The ticket is passed to the view model only when it is non-null, and always before the
        // agreement is sent.
        ticket?.let { viewModel.setTicket(it) }
        viewModel.agree()
    }

    protected open fun complete(agreedTermsList: List<NXToyTerm>, token: String?) = callback?.onComplete(agreedTermsList, token)

    protected open fun fail(error: NUIError) = callback?.onFailure(error)

    /**
     * Only non-null values are passed on, and each is posted to the UI thread. If the dialog has
     * no activity, the change is dropped. Because a callback only fires on a change, a value
     * already set before registration is never delivered.
     */
    private fun <T> ObservableField<T>.observe(onChange: (T) -> Unit) = addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            get()?.let { activity?.runOnUiThread { onChange(it) } }
        }
    })

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.nui_terms_agreement_dialog, container, false)
        val context = NUILocaleManager.localizedContext(applicationContext)
        val headerAdapter = NUISimpleListHeaderAdapter()
        // Both adapters take the same NUITermsRecyclerItem rows, so the rest of the view does not
        // depend on which one is chosen.
        val termsAdapter: ListAdapter<NUITermsRecyclerItem, *> = if (isGdpr) NUIGdprTermsAdapter() else NUITermsAdapter()
        view.findViewById<RecyclerView>(R.id.termsList)!!.apply {
            layoutManager = LinearLayoutManager(context)
            // ConcatAdapter lists all header rows first and then the term rows, under one
            // scrolling list.
            adapter = ConcatAdapter(headerAdapter, termsAdapter)
        }
        val agreeButton = view.findViewById<Button>(R.id.btnAgree)!!.apply {
            text = context.getString(R.string.npterms_agree_btn)
            setOnClickListener { agree() }
        }
        view.findViewById<Button>(R.id.btnCancel)!!.apply {
            text = context.getString(R.string.npterms_disagree_btn)
            setOnClickListener { onBackPressed() }
        }
        viewModel.headerDescriptionList.observe { headerAdapter.submitList(it) }
        viewModel.listOfRequiringConsent.observe { termsAdapter.submitList(it) }
        // This callback, unlike the observe helper, runs on whatever thread changed the value and
        // is not posted to the UI thread.
        viewModel.didAgreeAllRequiringTerms.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                agreeButton.isEnabled = viewModel.didAgreeAllRequiringTerms.get()
            }
        })
        viewModel.clickedTermsID.observe { NXPTermsManager.getInstance().showTermsDetail(activity, it) }
        // The user's choice in the alert is handed back to the view model through event.onResult:
        // true for confirm, false for disagree.
        viewModel.parentalIVConfirmDialogEvent.observe { event ->
            NUIAlertDialog(activity, false).apply {
                setMessage(context.getString(R.string.npres_terms_description_text_for_parental_iv))
                setPositiveButton(context.getString(R.string.confirm)) { event.onResult(true) }
                setNegativeButton(context.getString(R.string.npterms_disagree_btn)) { event.onResult(false) }
            }.show()
        }
        // The dialog is dismissed before the callback runs, so a callback that opens another
        // screen is not covered by this dialog.
        viewModel.agreementResult.observe { (agreed, token) ->
            dismiss()
            complete(agreed, token)
        }
        // This also handles the UserCancel error set by onBackPressed, so a cancel dismisses the
        // dialog and reaches fail.
        viewModel.error.observe {
            dismiss()
            fail(it)
        }
        // This must stay after every observer above, or values set during initialization would not
        // reach the adapters or the button.
        initializeViewModel()
        return view
    }

    override fun onBackPressed() {
        val context = NUILocaleManager.localizedContext(applicationContext)
        // A cancel is written into the view model's error field instead of calling fail directly,
        // so it goes through the error observer's dismiss-and-fail path.
        val cancel = {
            viewModel.error.set(NUIError(AuthErrorCode.UserCancel.value, context.getString(R.string.npres_logincancel)))
        }
        // Without the alert flag, back or the cancel button cancels at once.
        if (!alertWhenCancel) return cancel()
        NUIAlertDialog(activity).apply {
            setMessage(context.getString(R.string.npres_terms_cancel_alert))
            setPositiveButton(context.getString(R.string.confirm)) { cancel() }
            // The negative button has no listener, so it only closes the alert and leaves the
            // terms dialog open.
            setNegativeButton(context.getString(R.string.npterms_agree_btn), null)
        }.show()
    }

    override fun onDestroy() {
        // The view model is released before the fragment finishes its own teardown.
        viewModel.onCleared()
        super.onDestroy()
    }
}
