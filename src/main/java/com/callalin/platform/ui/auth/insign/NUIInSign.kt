/*
 * Opens the simple sign-up page in the web view with the stored member access code, then waits for
 * one of two endings. The success scheme marks the flow answered, closes the page on the UI thread
 * and passes on the id and password from its query string; closing the page with no answer reports
 * a cancel with the localized cancel text.
 */
package com.callalin.platform.ui.auth.insign

import android.app.Activity
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.provider.kr.NPNexonCom
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebInfo

/**
 * InSign's simple sign-up page: the Nexon account it creates comes back as its base64 id and
 * encoded password; closing the page first is a cancel.
 */
class NUIInSign {
    interface SimpleSignUpCallback {
        fun onSuccess(nexonId: String, encodedPassword: String)
        fun onFailure(errorCode: Int, message: String?)
    }

    fun showSimpleSignUpPage(activity: Activity, callback: SimpleSignUpCallback) {
        // Set only by the success scheme, so the close listener can tell a page ended by a result
        // from one the user closed.
        var answered = false
        val accessCode = NXPCommonPreferenceController.getInstance().nkMemberAccessCode
        val webInfo = NUIWebInfo("https://insign.service.example/simplesignup?accesscode=$accessCode")
        webInfo.hasTitleBar = false
        webInfo.inSignSSO = true
        webInfo.addSchemeAction("nxp://InSignSignUpSuccess") { _, data ->
            val query = NPNexonCom.parseQueryString(data)
            answered = true
            activity.runOnUiThread { NUIWeb.closeWeb(activity) }
            // A missing id or password reaches onSuccess as an empty string, not null.
            callback.onSuccess(query["id"].orEmpty(), query["password"].orEmpty())
        }
        NUIWeb.showWeb(activity, webInfo, true) { _, _ ->
            if (!answered) {
                callback.onFailure(AuthErrorCode.UserCancel.value, NUILocaleManager.localizedContext(activity).getString(R.string.npres_logincancel))
            }
        }
    }
}
