/*
 * Reuses the sign-in terms dialog for the terms a policy requires. The view model is given the
 * user's sign-up terms together with the policy's terms and the policy filter. Agreeing skips the
 * token update. Results go to this class's own callback, which has no token, in place of the
 * parent's callback.
 */
package com.callalin.platform.ui.auth.terms.view

import android.app.Activity
import androidx.core.os.bundleOf
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.auth.terms.viewmodel.NUITermsAgreementViewModel
import com.callalin.platform.ui.model.NUIError

/**
 * The terms a policy needs, among the user's sign-up terms, shown as the sign-in terms are; the
 * agreement updates the session's terms and token, and [Callback.onComplete] gets the sign-up terms.
 */
class NUITermsOfPolicyDialog : NUITermsAgreementDialog() {
    interface Callback {
        fun onComplete(signUpTermsList: List<NXToyTerm>)
        fun onFailure(error: NUIError)
    }

    companion object {
        fun newInstance(activity: Activity, signUpTermsList: List<NXToyTerm>, policyTermsList: List<NXToyTerm>, isGdpr: Boolean) =
            NUITermsOfPolicyDialog().apply {
                // termsList holds the sign-up terms here. The view model gets them alongside
                // policyTermsList.
                this.termsList = signUpTermsList
                this.policyTermsList = policyTermsList
                this.isGdpr = isGdpr
                arguments = bundleOf("android:theme" to getToyDefaultTheme(activity))
            }
    }

    private var policyTermsList: List<NXToyTerm> = emptyList()
    private var policyCallback: Callback? = null

    fun setCallback(callback: Callback) {
        policyCallback = callback
    }

    override fun initializeViewModel() = viewModel.initialize(
        applicationContext, NXPService.getAuthenticationEnvironment(), NXPDevice.getCountry(),
        termsList, policyTermsList, NUITermsAgreementViewModel.FILTER_FOR_POLICY
    )

    /**
     * No ticket is passed here, unlike in the parent's agree.
     */
    override fun agree() = viewModel.agreeWithoutTokenUpdate()

    /**
     * The token from the agreement result is dropped, since this callback takes only the terms
     * list.
     */
    override fun complete(agreedTermsList: List<NXToyTerm>, token: String?) = policyCallback?.onComplete(agreedTermsList)

    override fun fail(error: NUIError) = policyCallback?.onFailure(error)
}
