/*
 * Shows an email-verification web page in a dialog and reports the outcome through one of two
 * callbacks. showWebDialog first clears all WebView cookies, then on the UI thread builds a
 * localized context and the page URI and opens the dialog. The page redirects to a custom scheme
 * whose query carries userId or errorCode, and that is mapped to a success or failure call;
 * closing the dialog counts as a cancel. After the first result, both listeners are cleared and
 * the dialog is dismissed, so any later event invokes nothing.
 */
package com.callalin.platform.ui.auth.msu

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.webkit.CookieManager

import com.callalin.core.auth.AuthErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPStringUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebInfo
import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener

class NUIMsuEmailAuth(
    private var successListener: ((String) -> Unit)?,
    private var failureListener: ((Int, String) -> Unit)?
) {
    private var dialog: NUIWebDialog? = null
    /**
     * Set in showWebDialog before show runs, and read only by the scheme handler and the close
     * listener, which both run after the dialog is open.
     */
    private lateinit var localizedContext: Context
    private fun buildURI(walletDomain: String, token: String): Uri {
        // Appends the email-verification segment to the domain's path and adds webToken and
        // redirectUrl query parameters; redirectUrl is the same scheme the dialog watches for.
        return Uri.parse(walletDomain).buildUpon().appendPath("email-verification")
            .appendQueryParameter("webToken", token)
            .appendQueryParameter("redirectUrl", RESPONSE_SCHEME).build()
    }

    /**
     * The listener is invoked before both listeners are nulled, and they are nulled before
     * dismissing, so a failure dispatched during dismissal reaches no one.
     */
    private fun dispatchFailure(errorCode: Int, errorMessage: String) {
        failureListener?.invoke(errorCode, errorMessage)
        removeListener()
        dialog?.dismiss()
    }

    private fun dispatchSuccess(userId: String) {
        successListener?.invoke(userId)
        removeListener()
        dialog?.dismiss()
    }

    private fun removeListener() {
        successListener = null
        failureListener = null
    }

    private fun show(activity: Activity, uri: Uri) {
        val info = NUIWebInfo(uri.toString())
        info.addSchemeAction(
            RESPONSE_SCHEME,
            object : NUIWebSchemeActionListener {
                override fun actionPerformed(scheme: String, schemeData: String) {
                    ToyLog.dd("MsuEmailAuth Page scheme: $scheme, data: $schemeData")
                    // For example, data "userId=abc" yields a userId map entry and the success
                    // branch; an absent errorCode is treated as an empty string.
                    val parameter = NXPStringUtil.parseQueryString(schemeData)
                    val user_id = parameter["userId"]
                    val errorCode = parameter["errorCode"] ?: ""
                    when {
                        // A non-blank userId takes priority over any errorCode in the same data.
                        !user_id.isNullOrBlank() -> {
                            dispatchSuccess(user_id)
                        }
                        // Only this error code is reported as a user cancel; any other case,
                        // including no userId and no errorCode, becomes the generic
                        // email-verification failure.
                        errorCode == "core-aut-0007" -> {
                            dispatchFailure(
                                AuthErrorCode.UserCancel.value,
                                localizedContext.getString(R.string.npres_logincancel)
                            )
                        }
                        else -> {
                            dispatchFailure(
                                AuthErrorCode.MSUAuthenticationFailedByEmailVerificationPage.value,
                                localizedContext.getString(R.string.npres_loginfailed)
                            )
                        }
                    }
                }
            }
        )
        info.setHasTitleBar(false)
        val webDialog = NUIWebDialog.newInstance(activity, info, true)
        // Closing the dialog reports a cancel; once a result has been dispatched, this does
        // nothing because both listeners are already null.
        webDialog.setCloseListener { _, _ ->
            dispatchFailure(AuthErrorCode.UserCancel.value, localizedContext.getString(R.string.npres_logincancel))
        }
        // Kept so that dispatchSuccess and dispatchFailure can dismiss it.
        this.dialog = webDialog
        webDialog.showDialog(activity, "NUIMsuEmailAuth")
    }

    fun showWebDialog(activity: Activity, walletDomain: String, nxpToken: String) {
        // The dialog is opened only from the cookie-removal callback, so the page loads after the
        // cookies are cleared.
        CookieManager.getInstance().removeAllCookies { isSuccess ->
            ToyLog.dd("Cookie remove result: $isSuccess")
            activity.runOnUiThread {
                this.localizedContext = NUILocaleManager.localizedContext(activity.applicationContext)
                show(activity, buildURI(walletDomain, nxpToken))
            }
        }
    }

    companion object {
        /**
         * Serves as both the redirectUrl sent to the page and the scheme-action key, which links
         * the page's redirect to the handler in show.
         */
        private const val RESPONSE_SCHEME = "gamescale://msu/email-verification"
    }
}
