/*
 * Bridges the lambda-based NUITerms dialogs to callers that expect a single NUILegacyListener
 * result. After a successful agreement dialog, a non-empty token goes to the update callback
 * first. The agreed flags are then written back onto the caller's own term objects. Only after
 * that is the listener told. Failures are turned into an NXToyAgreeTermResult carrying the error's
 * code, message and detail.
 */
package com.callalin.platform.ui.auth.terms

import android.app.Activity

import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.model.NXToyTerm
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener

import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult

class NUILegacyCompatibleTerms {
    fun interface NUIUpdateNpTokenCallback {
        fun onUpdate(npToken: String)
    }

    /**
     * Matches terms by termID and overwrites isAgree on the caller's objects in place. Terms
     * missing from the map keep their current flag, e.g. original IDs 1,2 with map {2} changes
     * only term 2.
     */
    private fun updateAgreementState(
        originalList: List<NXToyTerm>,
        updatedTermsMap: Map<Int, NXToyTerm>
    ) {
        originalList.forEach { term ->
            updatedTermsMap[term.termID]?.let {
                term.isAgree = it.isAgree
            }
        }
    }

    fun showUserAgreementDialog(
        activity: Activity,
        termsList: List<NXToyTerm>,
        alertWhenCancel: Boolean,
        ticket: String?,
        listener: NUILegacyListener,
        updateCallback: NUIUpdateNpTokenCallback
    ) {
        // On success the steps run in a fixed order (token update, then flag write-back, then
        // listener), so the listener sees termsList already updated. A null or empty token skips
        // the update callback entirely.
        NUITerms().showUserAgreementDialog(
            activity,
            termsList,
            alertWhenCancel,
            ticket,
            successCallback = { agreedTermsList, npToken ->
                val token = npToken ?: ""
                if (token.isNotEmpty()) {
                    updateCallback.onUpdate(token)
                }

                agreedTermsList.associateBy { it.termID }.also { updatedMap ->
                    updateAgreementState(termsList, updatedMap)
                }
                listener.onResult(NXToyAgreeTermResult())
            },
            failureCallback = { error ->
                listener.onResult(NXToyAgreeTermResult(error.code, error.message, error.detail))
            })
    }

    /**
     * On success the returned terms and token are ignored and a plain NXToyResult is reported, so
     * the caller's term objects are not changed here.
     */
    fun showUserAgreementDialogForPolicy(
        activity: Activity,
        policyTermsList: List<NXToyTerm>,
        signUpTermsList: List<NXToyTerm>,
        listener: NUILegacyListener
    ) {
        NUITerms().showUserAgreementDialogForPolicy(
            activity,
            policyTermsList,
            signUpTermsList,
            successCallback = { _, _ ->
                listener.onResult(NXToyResult())
            },
            failureCallback = { error ->
                listener.onResult(NXToyAgreeTermResult(error.code, error.message, error.detail))
            })
    }
}
