/*
 * Shows a transparent full-screen dialog around a web page and answers the page's JavaScript
 * bridge calls. Each bridge method logs the call, gets a JSON string from the view model or from
 * `eventBuilderInfo`, and passes it to `evaluateJavascript` through the page-named callback.
 * Outcomes go back to the caller through `listener` as (code, message, meta, pid, link type
 * value). `newInstance` sets the lateinit fields before the dialog is shown. `dialogScope` moves
 * bridge work onto the main thread and is cancelled on dismiss or when the view is destroyed.
 */
package com.callalin.platform.ui.board

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView

import androidx.annotation.UiThread

import com.bumptech.glide.Glide
import com.callalin.core_ktx.core.utils.NXPToastUtil as NXToastUtil
import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Promotion
import com.callalin.core_ktx.core.utils.NXPUIUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebDialogBase
import com.callalin.platform.ui.web.NUIWebInfo
import com.callalin.platform.ui.web.NUIWebViewClient
import com.callalin.platform.ui.web.jsinterface.NUIWebJavascriptInterface

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("ValidFragment")
class NUIEventBuilderDialog : NUIWebDialogBase(), NUIWebJavascriptInterface, NUIEventBuilderJSInterface {

    override val name = "Neon"
    override fun getScreenName() = "EventBuilder"

    internal lateinit var viewModel: NUIEventBuilderViewModel
    /**
     * Close and back report ("0", "", "", "", 0), alerts report the error code as a string plus
     * its message, and META links report meta, pid and the link type value.
     */
    lateinit var listener: (String, String, String, String, Int) -> Unit
    /**
     * Set by the page through `setCloseButtonImage` and read after the two-second wait, so the
     * default image never replaces an image the page asked for.
     */
    private var isCloseButtonUrlReceived = false
    /**
     * `SupervisorJob` keeps one failing child from cancelling the others. `Main.immediate` runs a
     * launch at once when the caller is already on the main thread and otherwise posts it there,
     * which the bridge calls rely on.
     */
    private val dialogScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private lateinit var btnClose: ImageButton

    lateinit var eventBuilderInfo: INUIEventBuilderInfo

    @SuppressLint("RtlHardcoded")
    @UiThread
    private fun addControllerButton(container: FrameLayout) {
        // Called from `initContent` on the main thread, so this coroutine runs at once up to the
        // delay. That means `btnClose` exists and is attached before the content view is set.
        dialogScope.launch {
            btnClose = ImageButton(activity).apply {
                scaleType = ImageView.ScaleType.FIT_XY
                background = null
                setPadding(0, 0, 0, 0)
                setOnClickListener(object : NUIClickListener() {
                    override fun onSwallowClick(view: View) {
                        listener.invoke("0", "", "", "", 0)
                        dismiss()
                    }
                })
            }

            // A 48dp square button in the top-right corner, 12dp from the top and 22dp from the
            // right edge.
            val params = FrameLayout.LayoutParams(48f.dpToPx().toInt(), 48f.dpToPx().toInt())
            params.gravity = Gravity.RIGHT
            params.setMargins(0, 12f.dpToPx().toInt(), 22f.dpToPx().toInt(), 0)
            container.addView(btnClose, params)

            // 2초간 setCloseButtonImage 미수신 시 기본 이미지로 설정
            withContext(Dispatchers.IO) {
                delay(2_000)
            }
            // `isAdded` stops the fallback after the fragment is detached. Cancelling
            // `dialogScope` also ends the wait early.
            if (isAdded && !isCloseButtonUrlReceived) {
                btnClose.setImageResource(R.drawable.bg_eventbuilder_web_close_light)
            }
        }
    }

    private fun loadCloseButton(imageUrl: String? = null) {
        // Returns without effect if the page calls before the button has been created.
        if (!::btnClose.isInitialized) return
        dialogScope.launch {
            // A null or empty URL from the page shows the bundled default image.
            if (imageUrl.isNullOrEmpty()) {
                btnClose.setImageResource(R.drawable.bg_eventbuilder_web_close_light)
            } else {
                val activity = activity ?: return@launch
                // Glide does not start a load for a destroyed activity, so the load is skipped
                // once the activity is finishing or gone.
                if (activity.isFinishing || activity.isDestroyed) return@launch
                Glide.with(activity)
                    .load(imageUrl)
                    .error(R.drawable.bg_eventbuilder_web_close_light)
                    .into(btnClose)
            }
        }
    }

    /**
     * Turns null or "" into "{}" so the page gets an empty object rather than an empty string, for
     * example null billingMeta → "{}".
     */
    private fun String?.orEmptyJsonString() = if (isNullOrEmpty()) "{}" else this

    override fun initContent(dialog: Dialog) {
        super.initContent(dialog)

        // Removes the window background and dimming, extends into the display cutout and hides
        // system bars, so only the page and the button are visible.
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0f)
            NXPUIUtil.displayCutoutModeShortEdges(this)
            NXPUIUtil.hideSystemUI(this)
        }
        val contentView = FrameLayout(activity).apply {
            setBackgroundColor(Color.TRANSPARENT)
            addView(currentWebView, ViewGroup.LayoutParams(-1, -1)) // MATCH_PARENT
        }
        // Added after the web view, so the `FrameLayout` draws the button on top of the page.
        addControllerButton(contentView)
        dialog.setContentView(contentView, ViewGroup.LayoutParams(-1, -1)) // MATCH_PARENT

        setWebViewContainer(contentView)
        // Registers this dialog as the page's bridge object, which exposes the
        // `@JavascriptInterface` methods below.
        currentWebView.addJavascriptInterface(this)
        currentWebView.setBackground(Color.TRANSPARENT)
        // A fixed 100% text zoom keeps the system font scale from changing the page layout.
        currentWebView.webView.settings.textZoom = 100

        currentWebView.setWebViewClient(object : NUIWebViewClient(activity!!) {
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Hands the error details and the listener to the view model and gets back the
                // toast text. The dialog then closes before the toast is shown.
                val message = viewModel.onReceivedError(this@NUIEventBuilderDialog.activity, errorCode, description ?: "", failingUrl ?: "", listener)
                dismiss()
                NXToastUtil.show(applicationContext, message, 0)
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Back is reported to the caller the same way as the close button.
        listener.invoke("0", "", "", "", 0)
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Both teardown paths cancel the scope. A second cancel does nothing, and later launches
        // on a cancelled scope do not run their bodies.
        dialogScope.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dialogScope.cancel()
    }

    @JavascriptInterface
    override fun getUserInfo(callback: String) {
        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] getUserInfo: $callback")
        // Same pattern for every getter: the page passes a callback name, and `makeJavaScript`
        // wraps the JSON into a script that calls it.
        evaluateJavascript(makeJavaScript(callback, viewModel.getUserInfo()))
    }

    @JavascriptInterface
    override fun getServerRegion(callback: String) {
        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] getServerRegion: $callback")
        evaluateJavascript(makeJavaScript(callback, viewModel.getServerRegion()))
    }

    @JavascriptInterface
    override fun getLocale(callback: String) {
        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] getLocale: $callback")
        evaluateJavascript(makeJavaScript(callback, viewModel.getLocale()))
    }

    @JavascriptInterface
    override fun doNotShowToday(placementSlug: String, state: String, callback: String) {
        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] doNotShowToday: placementSlug($placementSlug), state($state), callback($callback)")
        evaluateJavascript(makeJavaScript(callback, viewModel.doNotShowToday(placementSlug, state)))
    }

    @JavascriptInterface
    override fun setCloseButtonImage(imageUrl: String) {
        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] setCloseButtonImage: $imageUrl")
        // The flag is set before loading, so the pending two-second fallback sees it and keeps the
        // page's image.
        isCloseButtonUrlReceived = true
        loadCloseButton(imageUrl)
    }

    @JavascriptInterface
    override fun openLink(linkOptions: String, callback: String) {
        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] openLink: $linkOptions, $callback")
        // The view model parses `linkOptions` and calls this lambda with link type, url, meta and
        // pid. The lambda returns an `NUIError` whose code 0 means success. A browser intent with
        // no handler throws, which becomes NO_BROWSER_FOUND. META types close the dialog and hand
        // meta and pid to the listener.
        val error: NUIError = viewModel.openLink(activity, linkOptions) { linkType, url, meta, pid ->
            when (linkType) {
                EventBuilderLinkType.URL_WEBVIEW -> {
                    NUIWeb.showWeb(activity, NUIWebInfo(url))
                    NUIError(0, "")
                }
                EventBuilderLinkType.URL_BROWSER -> {
                    try {
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.startActivity(intent)
                        NUIError(0, "")
                    }
                    catch (e: Throwable) {
                        ToyLog.e(Promotion.EventBuilder, "[EventBuilder] openLink failed: ${e.message}")
                        NUIError(EventBuilderErrorCode.NO_BROWSER_FOUND.code, EventBuilderErrorCode.errorMessage(EventBuilderErrorCode.NO_BROWSER_FOUND, activity))
                    }
                }
                EventBuilderLinkType.META, EventBuilderLinkType.META_PURCHASED -> {
                    listener.invoke("0", "", meta, pid, linkType.value)
                    dismiss()
                    NUIError(0, "")
                }
                else -> {
                    ToyLog.e(Promotion.EventBuilder, "[EventBuilder] openLink failed: invalid linkType($linkType)")
                    NUIError(EventBuilderErrorCode.INVALID_LINK_TYPE.code, EventBuilderErrorCode.errorMessage(EventBuilderErrorCode.INVALID_LINK_TYPE, activity))
                }
            } as NUIError
        }
        // The page receives the result callback for both outcomes first. Only a nonzero code goes
        // on to the alert below.
        val needDismiss = error.code == 0
        evaluateJavascript(makeJavaScript(callback, viewModel.createOpenLinkCallbackJavaScript(error)))

        if (!needDismiss) {
            // 앱 연결에 실패한 경우 에러 알림 후 팝업 종료(dismiss)
            dialogScope.launch {
                NUIAlertDialog(activity).apply {
                    // The alert text is the message followed by the code on its own line, e.g.
                    // code 7 gives "message\n(7)".
                    setMessage(error.message + "\n(${error.code})")
                    setPositiveButton(NUILocaleManager.localizedContext(this@NUIEventBuilderDialog.applicationContext).getString(R.string.confirm)) {
                        // The caller hears about the failure only after the user confirms the
                        // alert, and then the dialog closes.
                        this@NUIEventBuilderDialog.listener.invoke(error.code.toString(), error.message, "", "", 0)
                        this@NUIEventBuilderDialog.dismiss()
                    }
                }.show()
            }
        }
    }

    @JavascriptInterface
    override fun getBillingMeta(callback: String) {
        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] getBillingMeta: $callback")
        // Billing and optional data come straight from `eventBuilderInfo`, not from the view
        // model.
        evaluateJavascript(makeJavaScript(callback, eventBuilderInfo.billingMeta.orEmptyJsonString()))
    }

    @JavascriptInterface
    override fun getBillingServicePayload(callback: String) {
        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] getBillingServicePayload: $callback")
        evaluateJavascript(makeJavaScript(callback, eventBuilderInfo.billingServicePayload.orEmptyJsonString()))
    }

    @JavascriptInterface
    override fun getOptionalInfo(callback: String) {
        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] getOptionalInfo: $callback")
        evaluateJavascript(makeJavaScript(callback, eventBuilderInfo.optionalInfo.orEmptyJsonString()))
    }

    @JavascriptInterface
    override fun errorCallback(errorCode: String, message: String?, reqId: String?) {
        ToyLog.d(Promotion.EventBuilder, "errorCallback: $errorCode, $message")
        // The page's code string is read as a decimal integer and mapped by
        // `EventBuilderErrorCode.from`.
        val code = EventBuilderErrorCode.from(errorCode.toInt())
        // A message from the page takes priority; otherwise the localized text for the code is
        // used.
        val errorMessage = if (!message.isNullOrEmpty()) message else EventBuilderErrorCode.errorMessage(code, activity)

        // CLOSE_BY_WEB 이고 메시지가 없으면 에러 알림 없이 팝업 종료(dismiss)
        if (code == EventBuilderErrorCode.CLOSE_BY_WEB && message.isNullOrEmpty()) {
            listener.invoke(code.code.toString(), errorMessage, "", "", 0)
            dismiss()
            return
        }
        // Every other case shows an alert first and reports to the listener only on confirm.
        dialogScope.launch {
            NUIAlertDialog(activity).apply {
                setMessage(errorMessage + "\n(${code.code})")
                setPositiveButton(NUILocaleManager.localizedContext(this@NUIEventBuilderDialog.applicationContext).getString(R.string.confirm)) {
                    this@NUIEventBuilderDialog.listener.invoke(code.code.toString(), errorMessage, "", "", 0)
                    this@NUIEventBuilderDialog.dismiss()
                }
            }.show()
        }
    }

    override fun makeJavaScript(callback: String, json: String): String {
        // Both supertypes supply `makeJavaScript`, so Kotlin requires this explicit choice of the
        // `NUIEventBuilderJSInterface` version.
        return super<NUIEventBuilderJSInterface>.makeJavaScript(callback, json)
    }

    companion object {
        /**
         * Fills the lateinit fields that the lifecycle and bridge methods read. The view model is
         * created before `webInfo` because the request headers come from it. The dialog theme is
         * passed in arguments under "android:theme".
         */
        fun newInstance(activity: Activity, eventBuilderInfo: INUIEventBuilderInfo, url: String, listener: (String, String, String, String, Int) -> Unit): NUIEventBuilderDialog {
            val dialog = NUIEventBuilderDialog()
            dialog.eventBuilderInfo = eventBuilderInfo
            dialog.listener = listener
            dialog.viewModel = NUIEventBuilderViewModel(eventBuilderInfo)
            Bundle().apply {
                putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
            }.also { dialog.arguments = it }
            dialog.webInfo = NUIWebInfo(url).apply { headers = dialog.viewModel.defaultHeader }
            return dialog
        }
    }
}
