package com.callalin.platform.ui.push

import android.app.Activity
import android.content.Context
import com.callalin.core.push.NXPPolicy
import com.callalin.core.session.model.NXToyTerm
import com.callalin.platform.ui.model.NUIError

/**
 * What the push menu and the open API policy ask of the policy manager: the user's policies and
 * their status against the agreed terms, the contact policies, the push policies and the phone
 * number permission.
 */
@JvmSuppressWildcards
interface PolicyManagerDelegate {
    fun getPolicyStatus(agreeTermsList: List<NXToyTerm>?, policy: NXPPolicy): Int

    fun getPolicyTermsListFromLoginTermsList(loginTermsList: List<NXToyTerm>?, policy: NXPPolicy?): List<NXToyTerm>

    fun deletePhoneNumberPolicy(phoneNumber: String, callback: (NUIError, Int, Int, Int) -> Unit)

    fun putPhoneNumberPolicy(phoneNumber: String, callback: (NUIError, Int, Int, Int) -> Unit)

    fun deleteEmailPolicy(emailAddress: String, callback: (NUIError, Int, Int, Int) -> Unit)

    fun putEmailPolicy(emailAddress: String, callback: (NUIError, Int, Int, Int) -> Unit)

    fun setPushPolicy(context: Context, pushPolicies: NUIPushPolicies?, completionHandler: ((NUIError) -> Unit)?)

    fun getPolicyListV2(context: Context, completionHandler: (NUIError, List<NXPPolicy>) -> Unit)

    fun getPhoneNumberAfterGrantPermission(activity: Activity, completionHandler: (NUIError, String) -> Unit)

    fun showPermissionNoticeDialog(activity: Activity, completionHandler: (NUIError) -> Unit)
}
