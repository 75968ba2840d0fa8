/*
 * Shows the two terms dialogs and relays their outcome to a success or failure lambda. Each method
 * first runs the caller's list through NXPJsonUtil.fromObject, falling back to an empty list when
 * that yields null. It then checks the result for GDPR terms. Finally it builds the dialog,
 * attaches the callback before showing it, and shows it under a fixed tag.
 */
package com.callalin.platform.ui.auth.terms

import android.app.Activity

import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.auth.terms.view.NUITermsAgreementDialog
import com.callalin.platform.ui.auth.terms.view.NUITermsOfPolicyDialog
import com.callalin.platform.ui.model.NUIError

class NUITerms {
    /**
     * True only when the list is non-null, non-empty and has at least one term whose exposureType
     * is GDPR. A null or empty list gives false.
     */
    private fun isExistGdprTerms(termsList: List<NXToyTerm>?): Boolean {
        return if (!termsList.isNullOrEmpty()) {
            termsList.orEmpty().any { it.exposureType == NXToyTerm.ExposureType.GDPR }
        } else {
            false
        }
    }

    fun showUserAgreementDialog(
        activity: Activity,
        termsList: List<NXToyTerm>,
        alertWhenCancel: Boolean,
        ticket: String?,
        successCallback: (List<NXToyTerm>, String?) -> Unit,
        failureCallback: (NUIError) -> Unit,
    ) {
        val list = NXPJsonUtil.fromObject<List<NXToyTerm>>(termsList)
            ?: emptyList() // fromObject 에서 problem 이 터지더라도 빈 리스트로 처리하여 비정상 flow 가 되지 않도록 예외처리
        // The GDPR flag is computed from the converted list, so if conversion fell back to empty
        // the dialog gets no terms and the flag is false.
        NUITermsAgreementDialog.newInstance(
            activity,
            list,
            alertWhenCancel,
            ticket,
            isExistGdprTerms(list)
        ).apply {
            setCallback(object : NUITermsAgreementDialog.Callback {
                override fun onComplete(
                    agreedTermsList: List<NXToyTerm>,
                    accessToken: String?
                ) {
                    // accessToken is passed on unchanged and may be null; the legacy wrapper
                    // treats null like an empty token.
                    successCallback(agreedTermsList, accessToken)
                }

                override fun onFailure(error: NUIError) {
                    failureCallback(error)
                }
            })
            showDialog(activity, "NUITermsAgreementDialog")
        }
    }

    fun showUserAgreementDialogForPolicy(
        activity: Activity,
        policyTermsList: List<NXToyTerm>,
        signUpTermsList: List<NXToyTerm>,
        successCallback: (List<NXToyTerm>, String?) -> Unit,
        failureCallback: (NUIError) -> Unit
    ) {
        val originalList =
            NXPJsonUtil.fromObject<List<NXToyTerm>>(signUpTermsList)
                ?: emptyList() // fromObject 에서 problem 이 터지더라도 빈 리스트로 처리하여 비정상 flow 가 되지 않도록 예외처리
        val agreeList = mutableListOf<NXToyTerm>()
        // associateBy keeps the last term for a repeated termID.
        val nxToyTermById: Map<Int, NXToyTerm> = originalList.associateBy { it.termID }

        // Copied sign-up terms that also appear in the policy terms list
        policyTermsList.forEach { policyTerm ->
            nxToyTermById[policyTerm.termID]?.let { agreeList.add(it) }
        }

        // The GDPR flag here comes from the sign-up terms, not from the policy terms.
        NUITermsOfPolicyDialog.newInstance(
            activity,
            originalList,
            agreeList,
            isExistGdprTerms(originalList)
        )
            .apply {
                setCallback(object : NUITermsOfPolicyDialog.Callback {
                    override fun onComplete(signUpTermsList: List<NXToyTerm>) {
                        // This dialog yields no token, so null is always passed as the second
                        // argument.
                        successCallback(signUpTermsList, null)
                    }

                    override fun onFailure(error: NUIError) {
                        failureCallback(error)
                    }
                })

                showDialog(activity, "NUITermsOfPolicyDialog")
            }
    }
}
