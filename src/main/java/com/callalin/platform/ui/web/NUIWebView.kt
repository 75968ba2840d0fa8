package com.callalin.platform.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener
import com.callalin.platform.ui.web.jsinterface.NUIWebJavascriptInterface

/**
 * A WebView in a frame, with JavaScript and DOM storage on, that asks its owner about each URL
 * the page opens ([urlHandler]) and tells its owner about loading ([webViewListener]).
 */
@SuppressLint("SetJavaScriptEnabled")
class NUIWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val webView: WebView = WebView(context)

    /**
     * Returns true for a URL it handled, which the page then doesn't load.
     */
    var urlHandler: ((String) -> Boolean)? = null

    var webViewListener: NUIWebViewListener? = null

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        setWebViewClient(NUIWebViewClient(context))
        // A page's file input opens the SDK's file chooser, whose choice goes back to the page.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(view: WebView, filePathCallback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
                val activity = context as? Activity ?: return false
                NUIFileChooser.show(activity, null, params.acceptTypes.joinToString(",")) { result ->
                    filePathCallback.onReceiveValue(result?.let { arrayOf(Uri.parse(it)) })
                }
                return true
            }
        }
    }

    fun setWebViewClient(client: NUIWebViewClient) {
        client.nuiWebView = this
        webView.webViewClient = client
    }

    @SuppressLint("JavascriptInterface")
    fun addJavascriptInterface(jsInterface: NUIWebJavascriptInterface) {
        webView.addJavascriptInterface(jsInterface, jsInterface.name)
    }

    fun setBackground(color: Int) {
        setBackgroundColor(color)
        webView.setBackgroundColor(color)
    }
}
