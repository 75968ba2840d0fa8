/*
 * Shows an in-app web controller's page in a web view laid over the activity, as a platform
 * Fragment. newInstance must hand over the controller before the fragment is attached. A fragment
 * without one removes itself. onCreateView builds the view and forwards page events to the
 * controller's listener. onViewCreated then collects the controller's screen actions on a
 * main-thread scope, and onDestroyView cancels that scope. The request of the last LOAD is kept so
 * handleUrl can route the page's links by its rules.
 */
package com.callalin.platform.ui.web

import android.app.Fragment
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.board.NUIInAppWeb
import com.callalin.platform.ui.board.NUIInAppWebScreenAction
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The view of an [NUIInAppWeb]: a web view laid over the activity's content with the settings'
 * margins, doing the actions the controller publishes (load, settings, refresh, back, close).
 */
@Suppress("DEPRECATION")
class NUIInAppWebFragment : Fragment() {

    /**
     * Set only by newInstance; the isInitialized checks guard against a fragment created any other
     * way, such as one the system rebuilds with the no-argument constructor, since this field is
     * not kept in the arguments.
     */
    private lateinit var inAppWeb: NUIInAppWeb
    private var webView: NUIWebView? = null
    private var request: NUIWebURLRequest? = null
    private var scope: CoroutineScope? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(activity)
        // Without a controller the fragment removes itself and returns an empty frame, and
        // onViewCreated then skips collecting.
        if (!::inAppWeb.isInitialized) {
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            return root
        }
        val web = NUIWebView(activity).apply {
            urlHandler = ::handleUrl
            webViewListener = object : NUIWebViewListener {
                override fun onStartedLoading(url: String?) {
                    inAppWeb.webViewListener?.onStartedLoading(url)
                }

                override fun onFinishedLoading(url: String?) {
                    // Copies the back history state after each finished load, so the controller
                    // knows whether the page can go back.
                    inAppWeb.canGoBack = webView.canGoBack()
                    inAppWeb.webViewListener?.onFinishedLoading(url)
                }

                override fun onReceivedError(url: String?, result: NUIError?) {
                    inAppWeb.webViewListener?.onReceivedError(url, result)
                }
            }
        }
        // The margins are read from the controller's settings once, here; a later SETTING action
        // replaces the layout params.
        root.addView(web, layoutParamsOf(inAppWeb.webSettings.margins))
        webView = web
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!::inAppWeb.isInitialized) return
        // MainScope runs the collection on the main thread, where perform may change the views.
        scope = MainScope().apply {
            launch {
                inAppWeb.screenActionFlow.collect { action -> perform(action) }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops the action collection before the view is released; perform also returns
        // early once webView is null.
        scope?.cancel()
        scope = null
        webView = null
    }

    private fun perform(action: NUIInAppWebScreenAction) {
        val web = webView ?: return
        when (action) {
            is NUIInAppWebScreenAction.IDLE -> Unit
            is NUIInAppWebScreenAction.SETTING -> web.layoutParams = layoutParamsOf(action.settings.margins)
            is NUIInAppWebScreenAction.LOAD -> {
                // The request is stored before loading, so handleUrl applies this request's rules
                // to the new page's links.
                request = action.request
                web.webView.loadUrl(action.request.url, action.request.requestHeader)
            }
            is NUIInAppWebScreenAction.REFRESH -> web.webView.reload()
            is NUIInAppWebScreenAction.GO_BACK -> if (web.webView.canGoBack()) web.webView.goBack()
            is NUIInAppWebScreenAction.CLOSE -> close()
        }
    }

    private fun close() {
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        // The fragment is removed first and the controller's close listener is called after;
        // committing with state loss lets the removal go through even after the activity saved its
        // state.
        inAppWeb.closeListener?.invoke()
    }

    /**
     * Scheme actions go to their listeners, web links to the device's browser and in-app web
     * links to a web popup; any other URL loads here.
     */
    private fun handleUrl(url: String): Boolean {
        // Before any LOAD there are no rules, so every URL is left to the web view.
        val request = request ?: return false
        request.schemeActions.entries.firstOrNull { url.startsWith(it.key) }?.let { entry ->
            entry.value.actionPerformed(url, url.substringAfter('?', ""))
            return true
        }
        if (request.webLinkURLs.any { url.startsWith(it) }) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                // When no app can open the link, the failure is only logged, and the URL still
                // counts as handled, so the web view does not load it.
                ToyLog.dd("No app opens $url: $e")
            }
            return true
        }
        if (request.inAppWebLinkURLs.any { url.startsWith(it) }) {
            NUIWeb.showWeb(activity, NUIWebInfo(url))
            return true
        }
        return false
    }

    private fun layoutParamsOf(margins: Rect): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
            setMargins(margins.left, margins.top, margins.right, margins.bottom)
        }
    }

    companion object {
        fun newInstance(inAppWeb: NUIInAppWeb): NUIInAppWebFragment {
            return NUIInAppWebFragment().apply { this.inAppWeb = inAppWeb }
        }
    }
}
