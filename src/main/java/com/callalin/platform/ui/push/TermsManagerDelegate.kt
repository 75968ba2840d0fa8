package com.callalin.platform.ui.push

import android.app.Activity
import com.callalin.core.session.model.NXToyTerm
import com.callalin.platform.ui.model.NUIError

/**
 * What the push menu asks of the terms manager: agreement to a policy's terms.
 */
interface TermsManagerDelegate {
    fun showTermsAgreementFromPolicyDialog(activity: Activity, termsList: List<NXToyTerm>?, loginTermsList: List<NXToyTerm>?, listener: (NUIError) -> Unit)
}
