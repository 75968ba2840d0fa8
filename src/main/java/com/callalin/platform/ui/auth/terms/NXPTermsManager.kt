package com.callalin.platform.ui.auth.terms

import android.app.Activity
import com.callalin.core_ktx.core.utils.NXPToastUtil
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.auth.terms.NXPTerms
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.push.TermsManagerDelegate
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * The terms of the signed-in user as the policies need them: a list keyed by term id, and a
 * policy's terms shown for agreement.
 */
class NXPTermsManager private constructor() : TermsManagerDelegate {

    companion object {
        private val shared by lazy { NXPTermsManager() }

        @JvmStatic
        fun getInstance(): NXPTermsManager = shared
    }

    fun termsListToTermsMap(termsList: List<NXToyTerm>?): HashMap<Int, NXToyTerm> =
        HashMap<Int, NXToyTerm>().apply { termsList?.forEach { put(it.termID, it) } }

    /**
     * Shows [termsList]'s titles for agreement: agreeing marks them agreed among [loginTermsList]
     * and agrees to them for the user, whose session then holds them; [listener] gets the outcome,
     * PERMISSION_DENIED for a refusal.
     */
    fun showTermsAgreementFromPolicyDialog(activity: Activity, termsList: List<NXToyTerm>?, loginTermsList: List<NXToyTerm>?, listener: NUILegacyListener) {
        val context = NUILocaleManager.localizedContext(activity.applicationContext)
        val policyTerms = termsListToTermsMap(termsList)
        NUIAlertDialog(activity).apply {
            setTitle(context.getString(R.string.npres_policy_terms_agree_title))
            setMessage(termsList.orEmpty().joinToString("\n") { "· ${it.title}" })
            setPositiveButton(context.getString(R.string.npterms_agree_btn)) {
                val agreed = loginTermsList.orEmpty().onEach { if (policyTerms.containsKey(it.termID)) it.isAgree = 1 }
                NXPTerms.agreeTermsWithoutUpdateToyToken(agreed) { _, error ->
                    listener.onResult(error?.let { NXToyResult(it.errorCode, it.errorText, it.errorDetail) } ?: NXToyResult())
                }
            }
            setNegativeButton(context.getString(R.string.npterms_disagree_btn)) {
                listener.onResult(NXToyResult(NXToyErrorCode.PERMISSION_DENIED.code, context.getString(R.string.npres_policy_terms_not_agreed)))
            }
        }.show()
    }

    /**
     * Shows the signed-in user's term [termId]: its title and whether it is agreed.
     */
    fun showTermsDetail(activity: Activity, termId: Int) {
        val context = NUILocaleManager.localizedContext(activity.applicationContext)
        val term = NXToySessionManager.getInstance().session.loginTermsList.orEmpty().firstOrNull { it.termID == termId } ?: return
        NUIAlertDialog(activity).apply {
            setMessage(term.title)
            setPositiveButton(context.getString(R.string.confirm), null)
        }.show()
    }

    /**
     * The terms of [termsList] the user has not agreed to, given at sign-in, are shown on the terms
     * screen: agreeing sends them, and [onToken] gets the token the server then gives before
     * [onResult] gets success; refusing cancels the sign-in. With none to agree to, [onResult] gets
     * success at once.
     */
    fun checkAdditionalTermsFromEnterToy(activity: Activity, termsList: List<NXToyTerm>, onResult: (NXToyResult) -> Unit, onToken: (String?) -> Unit) {
        if (termsList.none { it.isAgree == 0 }) return onResult(NXToyResult())
        NUILegacyCompatibleTerms().showUserAgreementDialog(activity, termsList, false, null, { onResult(it) }) { onToken(it) }
    }

    /**
     * Whether every term of [termsList] that may not be left unagreed is agreed.
     */
    fun didCheckAllTerms(termsList: List<NXToyTerm>?): Boolean = termsList.orEmpty().all { it.optional == 1 || it.isAgree == 1 }

    /**
     * Tells the user, in a toast, that the ad push (a term of type "push") among [newTermsList] is now agreed.
     */
    fun showPushAgreementToastIfNeeded(activity: Activity, newTermsList: List<NXToyTerm>) {
        if (newTermsList.any { it.type.orEmpty().contains("push") && it.isAgree == 1 }) {
            NXPToastUtil.show(activity, NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_push_agreed_message))
        }
    }

    override fun showTermsAgreementFromPolicyDialog(activity: Activity, termsList: List<NXToyTerm>?, loginTermsList: List<NXToyTerm>?, listener: (NUIError) -> Unit) =
        showTermsAgreementFromPolicyDialog(activity, termsList, loginTermsList, NUILegacyListener { listener(NUIError(it.errorCode, it.errorText.orEmpty(), it.errorDetail.orEmpty())) })
}
