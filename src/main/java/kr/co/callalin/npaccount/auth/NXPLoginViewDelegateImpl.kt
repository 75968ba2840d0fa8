/*
 * Implements the login view delegate by forwarding each call to the NXToyAuthManager singleton,
 * which holds the primary platform observers and carries out the logins. Each login-style method
 * wraps the caller's listener in a lambda that passes the NXToyResult on unchanged. The terms and
 * policy method picks a URL by comparing link texts and opens it in an NUIWeb page without a title
 * bar.
 */
package kr.co.callalin.npaccount.auth

import android.app.Activity
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.auth.ial.interfaces.NUIPrimaryPlatformChangeObserver
import com.callalin.platform.ui.auth.util.NUIArenaUtil
import com.callalin.platform.ui.board.NUIWeb
import kr.co.callalin.mdev.android.web.NXPWebInfo
import com.callalin.core.requestpostman.result.NXToyResult

class NXPLoginViewDelegateImpl : NUILoginViewDelegate {
    override fun addPrimaryPlatformChangeObserver(observer: NUIPrimaryPlatformChangeObserver) {
        NXToyAuthManager.getInstance().addPrimaryPlatformChangeObserver(observer)
    }

    override fun removePrimaryPlatformChangeObserver(observer: NUIPrimaryPlatformChangeObserver) {
        NXToyAuthManager.getInstance().removePrimaryPlatformChangeObserver(observer)
    }

    override fun loginWithType(activity: Activity, loginType: Int, loginListener: (NXToyResult) -> Unit) {
        NXToyAuthManager.getInstance().loginWithType(activity, loginType) { loginResult ->
            loginListener.invoke(loginResult)
        }
    }

    override fun signInWithPendingAuthenticationInfo(
        activity: Activity, loginListener: (NXToyResult) -> Unit
    ) {
        NXToyAuthManager.getInstance()
            .signInWithPendingAuthenticationInfo(activity) { loginResult ->
                loginListener.invoke(loginResult)
            }
    }

    override fun signInWithAuthInfo(
        activity: Activity, authInfo: NXPProviderAuthenticationInfo, loginListener: (NXToyResult) -> Unit
    ) {
        // The result is unwrapped with !! to fit the listener's non-null NXToyResult parameter,
        // and this manager call takes authInfo before activity, unlike the other forwarded calls.
        NXToyAuthManager.getInstance().postSignInRequest(authInfo, activity) { nxToyResult ->
            loginListener.invoke(nxToyResult!!)
        }
    }

    override fun changeAccount(activity: Activity, loginType: Int, loginListener: (NXToyResult) -> Unit) {
        NXToyAuthManager.getInstance().changeAccount(activity, loginType) { loginResult ->
            loginListener.invoke(loginResult)
        }
    }

    override fun showTermsAndPrivacyPolicyWeb(
        activity: Activity, clickedText: String, termsLinkText: String
    ) {
        // Exact string equality decides the page: clickedText "Terms" with termsLinkText "Terms"
        // opens the term URL, while any other text, including an empty one, opens the policy URL.
        val url = if (clickedText == termsLinkText) NUIArenaUtil.getTermURL()
        else NUIArenaUtil.getPolicyURL()

        val webInfo = NXPWebInfo(url)
        webInfo.setTitleBar(false)
        NUIWeb.showWeb(activity, webInfo, true, null)
    }
}
