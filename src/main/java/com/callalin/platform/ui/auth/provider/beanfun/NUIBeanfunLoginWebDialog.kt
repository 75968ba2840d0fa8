/*
 * Shows a Beanfun login page in a web dialog and watches its navigations for a result page, then
 * reports the access token and expiry, or a failure, to listeners. The setters wrap each caller
 * listener so that the first outcome clears every stored listener before the caller's code runs.
 * getWebViewClient copies the wrapped success and fail listeners into a BeanFunWebViewClient,
 * which nulls its own copies after reporting once. initContent builds the legacy layout before the
 * base class setup runs.
 */
package com.callalin.platform.ui.auth.provider.beanfun

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPStringUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.web.NUIWebDialogBase
import com.callalin.platform.ui.web.NUIWebInfo
import com.callalin.platform.ui.web.NUIWebViewClient

@SuppressLint("ValidFragment")
class NUIBeanfunLoginWebDialog : NUIWebDialogBase() {

    /**
     * Wrapped success callback taking access token and expiry; releaseCallback sets it back to
     * null.
     */
    private var successListener: ((String, String) -> Unit)? = null
    private var failListener: (() -> Unit)? = null

    val TAG = "NUIBeanfunLoginWebDialog"
    override fun getScreenName() = "NUIBeanfunLoginWebDialog"

    private class BeanFunWebViewClient(
        context: Context,
        var completionBlock: ((String, String) -> Unit)?
    ) : NUIWebViewClient(context) {

        /**
         * Assigned after construction in getWebViewClient rather than passed to the constructor.
         */
        var failBlock: (() -> Unit)? = null

        // Intercepts the login result page and hands its token to the completion block.
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            ToyLog.dd("shouldOverrideUrlLoading: ${request?.url?.buildUpon()?.clearQuery()?.fragment(null)?.build()}")
            val url = request?.url.toString()
            if (url.startsWith("https://galaxy.beanfun.com/webapi/view") ||
                url.startsWith("https://galaxy.games.gamania.com/webapi/view")) {
                // indexOf finds the first "access_token" anywhere in the URL, and everything from
                // there is parsed as a query, e.g. "…/view?x=1&access_token=abc&expired_at=9"
                // gives "access_token=abc&expired_at=9".
                val start = url.indexOf("access_token")
                // A result page without a token counts as failure; both blocks are nulled so a
                // later result page reports nothing, and true stops the web view loading it.
                if (start < 0) {
                    failBlock?.invoke()
                    failBlock = null
                    completionBlock = null
                    return true
                }
                val query = url.substring(start)
                val queryMap = NXPStringUtil.parseQueryString(query)
                // Missing keys become empty strings, so success can be reported with an empty
                // token or expiry.
                completionBlock?.invoke(queryMap["access_token"] ?: "", queryMap["expired_at"] ?: "")
                completionBlock = null
                failBlock = null
                return true
            }
            // Every other URL goes through the base client's handling.
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    override fun getWebViewClient(): NUIWebViewClient {
        // The client keeps the listeners it gets here, so setSuccessListener and setFailListener
        // must be called before the client is created or it gets null.
        return BeanFunWebViewClient(applicationContext, successListener).apply { failBlock = failListener }
    }

    /**
     * Places the base class's current web view in the legacy layout's container; INVISIBLE hides
     * the back button but keeps its layout space.
     */
    private fun initLegacyWebView(dialog: Dialog) {
        dialog.setContentView(R.layout.nui_common_web_legacy)
        webViewContainer = dialog.findViewById<FrameLayout>(R.id.webViewContainer)
        webViewContainer?.addView(currentWebView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))
        backButton = dialog.findViewById<Button>(R.id.backBtn)?.apply {
            visibility = View.INVISIBLE
        }
        closeButton = dialog.findViewById(R.id.closeBtn)
    }

    override fun initContent(dialog: Dialog) {
        initLegacyWebView(dialog)
        // Runs after the container and buttons are assigned, so the base setup sees them set.
        super.initContent(dialog)
    }

    fun setSuccessListener(listener: (String, String) -> Unit) {
        // The wrapper clears the dialog's stored listeners and close listener first, so after one
        // outcome none of them fire again.
        successListener = { accessToken: String, expiredAt: String ->
            releaseCallback()
            listener.invoke(accessToken, expiredAt)
        }
    }

    fun setFailListener(listener: () -> Unit) {
        failListener = {
            releaseCallback()
            listener.invoke()
        }
    }

    fun setCloseListener(listener: () -> Unit) {
        // Registers through the base class's two-argument close listener and ignores both values.
        setCloseListener { _: String, _: Int ->
            releaseCallback()
            listener.invoke()
        }
    }

    private fun releaseCallback() {
        successListener = null
        failListener = null
        // Passing null resolves to the base class overload, because this class's setCloseListener
        // takes a non-null listener.
        setCloseListener(null)
    }

    companion object {
        fun newInstance(activity: Activity, webInfo: NUIWebInfo): NUIBeanfunLoginWebDialog {
            val dialog = NUIBeanfunLoginWebDialog()
            val bundle = Bundle()
            // Only the theme goes into the arguments bundle; webInfo is set as a property on the
            // instance.
            bundle.putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
            dialog.webInfo = webInfo
            dialog.arguments = bundle
            return dialog
        }
    }
}
