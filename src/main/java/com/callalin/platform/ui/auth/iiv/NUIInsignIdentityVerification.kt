package com.callalin.platform.ui.auth.iiv

import android.app.Activity
import com.callalin.core.auth.AuthErrorCode
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.provider.kr.NPNexonCom
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebInfo

/**
 * InSign's identity verification page for [Target]'s person, opened with the web token issued for
 * it: a verified identity comes back as its iivKey, a refused one as the page's error; closing the
 * page first is a cancel.
 */
class NUIInsignIdentityVerification {
    enum class Target(val value: String) { PARENT("parent"), SELF("self") }

    fun showPage(
        activity: Activity,
        target: Target,
        state: String,
        webToken: String,
        onCompleteListener: (String) -> Unit,
        onFailedVerificationListener: (NUIError) -> Unit
    ) {
        var answered = false
        val webInfo = NUIWebInfo("https://insign.service.example/identity?target=${target.value}&state=$state&token=$webToken")
        webInfo.hasTitleBar = false
        webInfo.inSignSSO = true
        webInfo.addSchemeAction("nxp://IdentityVerificationResult") { _, data ->
            val query = NPNexonCom.parseQueryString(data)
            answered = true
            activity.runOnUiThread { NUIWeb.closeWeb(activity) }
            val iivKey = query["iivKey"]
            if (iivKey != null) {
                onCompleteListener(iivKey)
            } else {
                onFailedVerificationListener(NUIError(query["errorCode"]?.toIntOrNull() ?: AuthErrorCode.UserCancel.value, query["errorText"].orEmpty()))
            }
        }
        NUIWeb.showWeb(activity, webInfo, true) { _, _ ->
            if (!answered) {
                onFailedVerificationListener(NUIError(AuthErrorCode.UserCancel.value, NUILocaleManager.localizedContext(activity).getString(R.string.npres_logincancel)))
            }
        }
    }
}
