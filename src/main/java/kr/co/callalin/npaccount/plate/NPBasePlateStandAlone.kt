/*
 * Opens three plate screens that are not backed by NPAccount. showGameInfo fetches game info,
 * re-serializes the result to JSON with Gson and shows it in NPGameInfoDialog. showMyAccount shows
 * the valid session's user details. showTermsList fetches the terms list and shows
 * NPTermsListDialog unless any term is of GDPR exposure type. A failed request is logged and
 * answered with an alert showing the error text. These functions join the same NPBasePlate JVM
 * class as showPlate and are reached from its onClick.
 */
@file:JvmName("NPBasePlate")
@file:JvmMultifileClass

package kr.co.callalin.npaccount.plate

import android.app.Activity
import com.google.gson.Gson
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.auth.terms.NXPTerms
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Policy
import com.callalin.core_ktx.core.log.model.Service
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.plate.view.NPUserInfoDialog
import com.callalin.platform.ui.util.NUILocaleManager
import kr.co.callalin.npaccount.plate.request.NXToyGetGameInfoRequest
import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult
import kr.co.callalin.toy.android.ui.baseplate.NPGameInfoDialog
import kr.co.callalin.toy.android.ui.baseplate.NPTermsListDialog

fun showGameInfo(activity: Activity) {
    NXToyRequestPostman.getInstance().postRequest(NXToyGetGameInfoRequest()) { result ->
        if (result.errorCode == NXToyErrorCode.SUCCESS.code) {
            val gson = Gson()
            // On success the result is cast to NXToyGameInfoResult, and its payload is turned back
            // into a JSON string for the dialog.
            NPGameInfoDialog.newInstance(activity, gson.toJson((result as NXToyGameInfoResult).result)).showDialog(activity, "NPGameInfoDialog")
        } else {
            ToyLog.e(Service.GAME_INFO, "failed GetGameInfo. result:$result")
            // The alert is created and shown through runOnUiThread, with a confirm label resolved
            // through NUILocaleManager's localized context.
            activity.runOnUiThread {
                val dlg = NUIAlertDialog(activity)
                dlg.setMessage(result.errorText)
                dlg.setPositiveButton(NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.confirm), null)
                dlg.show()
            }
        }
    }
}

fun showMyAccount(activity: Activity, title: String) {
    // With no valid session the function returns at once, showing neither the dialog nor an alert.
    val user = NXToySessionManager.getInstance().validSession?: return
    NPUserInfoDialog.newInstance(activity, title, user.type, user.displayName, user.npaCode).showDialog(activity, "NPUserInfoDialog")
}

fun showTermsList(activity: Activity, title: String) {
    // A non-null error takes precedence; the list is read only when the error is null.
    NXPTerms.fetchTermsList { termsList, error ->
        error ?.also {
            ToyLog.e(Policy.TERMS, "failed GetTermsList. error:$error")
            activity.runOnUiThread {
                val dlg = NUIAlertDialog(activity)
                dlg.setMessage(error.errorText)
                dlg.setPositiveButton(NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.confirm), null)
                dlg.show()
            }
        } ?: run {
            // A null list counts as empty, and an empty list still opens the dialog with no
            // entries.
            val termsListTemp = termsList ?: listOf()

            if (termsListTemp.isEmpty()) {
                NPTermsListDialog.newInstance(activity, title).apply {
                    setTermsList(termsList ?: listOf())
                }.also {
                    it.showDialog(activity, "NPTermsListDialog")
                }
            }
            else {
                // GDPR Type, 하나라도 있으면 안 됨
                val isContainsGDPR = termsListTemp.any { it.exposureType == NXToyTerm.ExposureType.GDPR }

                if (isContainsGDPR) {
                    // Returning from the callback here leaves the user with no dialog, no alert
                    // and no log entry.
                    return@fetchTermsList
                }
                else {
                    NPTermsListDialog.newInstance(activity, title).apply {
                        setTermsList(termsList ?: listOf())
                    }.also {
                        it.showDialog(activity, "NPTermsListDialog")
                    }
                }
            }
        }
    }
}
