package com.callalin.platform.ui.web

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.model.NUIError

/**
 * The client of an [NUIWebView]. A URL the page opens goes first to the web view's URL handler
 * (scheme actions and the like), then to [handleUrl]: web pages stay in the view, any other
 * scheme (market:, intent:, tel:...) is handed to the device. Loading events go to the web view's
 * listener.
 */
open class NUIWebViewClient(protected val context: Context) : WebViewClient() {

    enum class BrowserAction {
        /** A web page, loaded in this view. */
        IN_APP,
        /** Anything else, opened by the app that handles it. */
        EXTERNAL
    }

    /**
     * The web view this client is set on.
     */
    internal var nuiWebView: NUIWebView? = null

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: return false
        if (nuiWebView?.urlHandler?.invoke(url) == true) {
            return true
        }
        return handleUrl(url, browserActionOf(url))
    }

    /**
     * True when the URL was handled here and the view must not load it.
     */
    open fun handleUrl(url: String, action: BrowserAction): Boolean {
        if (action == BrowserAction.IN_APP) {
            return false
        }
        try {
            // An intent: link names its own intent, which may open only what a browser may open.
            val intent = if (url.startsWith("intent:", ignoreCase = true)) {
                Intent.parseUri(url, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE).apply { component = null; selector = null }
            } else Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            ToyLog.dd("No app opens $url: $e")
        }
        return true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        nuiWebView?.webViewListener?.onStartedLoading(url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        nuiWebView?.webViewListener?.onFinishedLoading(url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        if (request?.isForMainFrame == true) {
            nuiWebView?.webViewListener?.onReceivedError(
                request.url.toString(),
                NUIError(error?.errorCode ?: 0, error?.description?.toString() ?: "")
            )
        }
    }

    private fun browserActionOf(url: String): BrowserAction {
        val scheme = Uri.parse(url).scheme?.lowercase()
        return when (scheme) {
            "http", "https", "about", "javascript", "data", "file" -> BrowserAction.IN_APP
            else -> BrowserAction.EXTERNAL
        }
    }
}
