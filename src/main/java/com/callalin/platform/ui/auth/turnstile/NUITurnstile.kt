/*
 * Runs the Turnstile verification page in a web dialog and reports exactly one outcome. A scheme
 * action catches the page's verify link, closes the web view and passes on the token, or fails if
 * the token is missing. The web view's close callback reports a user cancel only when the verify
 * link never came. The local done flag decides between the two.
 */
package com.callalin.platform.ui.auth.turnstile

import android.app.Activity
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.utils.NXPStringUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebInfo

/**
 * The Turnstile check a sign-in must pass when the server asks for it: its page, which ends on
 * "turnstile://verify?token=..." with the check's token.
 */
class NUITurnstile {
    fun interface OnVerified {
        fun onVerified(token: String)
    }

    fun interface OnFailed {
        fun onFailed(code: Int, message: String)
    }

    fun showTurnstileDialog(activity: Activity, onVerified: OnVerified, onFailed: OnFailed) {
        // The flag is set when the verify link arrives, before the page is closed, so the close
        // callback does not also report a cancel.
        var done = false
        val info = NUIWebInfo(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.InfaceSdkApi) + "/turnstile")
        info.addSchemeAction("turnstile://verify") { _, query ->
            done = true
            NUIWeb.closeWeb(activity)
            // A missing or empty token is reported as NeedTurnstileVerification with the message
            // "no token".
            val token = NXPStringUtil.parseQueryString(query)["token"]
            if (token.isNullOrEmpty()) onFailed.onFailed(AuthErrorCode.NeedTurnstileVerification.value, "no token") else onVerified.onVerified(token)
        }
        // This close callback runs when the web view closes by any path. A close without the
        // verify link is treated as a UserCancel.
        NUIWeb.showWeb(activity, info, true) { _, _ ->
            if (!done) onFailed.onFailed(AuthErrorCode.UserCancel.value, NUILocaleManager.localizedContext(activity).getString(R.string.npres_logincancel))
        }
    }
}
