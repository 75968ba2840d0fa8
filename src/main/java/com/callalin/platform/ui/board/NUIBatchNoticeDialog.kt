/*
 * Shows the batch notice as a full-screen web dialog on top of NUIWebDialogBase. The view binding
 * is created lazily and registers its web view as the current one. activityCreated builds the
 * notice URL, attaches a client that keeps only that URL inside this view, loads it, sizes the
 * card for the current orientation and wires the close button. onConfigurationChanged resizes the
 * card again when the device rotates.
 */
package com.callalin.platform.ui.board

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.R
import com.callalin.platform.ui.databinding.NuiBatchNoticeBinding
import com.callalin.platform.ui.util.NUIThemeUtils
import com.callalin.platform.ui.web.NUIWebDialogBase
import com.callalin.platform.ui.web.NUIWebInfo
import com.callalin.platform.ui.web.NUIWebViewClient

/**
 * Class for showing the dialog the main notice.
 */
@SuppressLint("ValidFragment")
class NUIBatchNoticeDialog : NUIWebDialogBase() {

    private val screenName: String = "batch_notice"
    /**
     * The first access inflates the layout and registers its web view. activityCreated uses
     * currentWebView, so the binding must already exist by then, as it does once createView has
     * run.
     */
    private val binding by lazy {
        NuiBatchNoticeBinding.inflate(activity.layoutInflater, null, false).apply {
            setCurrentWebView(webView)
        }
    }

    // Opens every url other than the requested one in a separate web view.
    private fun batchNoticeWebViewClient(requestUrl: String) = object : NUIWebViewClient(activity!!) {

        // Returning false lets this web view load the URL itself. That covers an empty URL and the
        // notice URL. Any other link opens through NUIWeb.showWeb, and returning true marks it as
        // handled.
        override fun handleUrl(url: String, action: NUIWebViewClient.BrowserAction): Boolean {
            if (url.isEmpty()) {
                return false
            }
            if (requestUrl == url) {
                return false
            }
            // Without an attached activity, the link is left to the web view and no new web dialog
            // is opened.
            this@NUIBatchNoticeDialog.activity ?: return false
            NUIWeb.showWeb(this@NUIBatchNoticeDialog.activity, NUIWebInfo(url), false)
            return true
        }
    }

    private fun updateLayoutParams(orientation: Int) {
        ToyLog.dd(NUIBatchNoticeDialog::class.java.simpleName + " : updateLayoutParams(orientation: $orientation)")

        // ConstraintLayout ratio strings: in landscape the card is wider than it is tall with 80dp
        // side margins; in portrait it is taller than wide with 18dp margins.
        val aspect = if (orientation == Configuration.ORIENTATION_LANDSCAPE) "600 : 320" else "324 : 553"
        val leftRightMargin = if (orientation == Configuration.ORIENTATION_LANDSCAPE) 80f.dpToPx() else 18f.dpToPx()

        // The cast requires rootView's parent to be a ConstraintLayout. Assigning layoutParams
        // back is what makes the changed ratio and margins take effect.
        binding.rootView.layoutParams = (binding.rootView.layoutParams as ConstraintLayout.LayoutParams).apply {
            dimensionRatio = aspect
            rightMargin = leftRightMargin.toInt()
            leftMargin = rightMargin
        }
    }

    override fun activityCreated() {
        super.activityCreated()

        // The notice URI is adjusted by NUIThemeUtils for the current colour system. The resulting
        // string is also the one the client compares links against.
        val requestUrl = NUIThemeUtils.toCurrentColorSystemUri(NUIOperate.getBatchNoticeUri(), activity).toString()
        setWebInfo(NUIWebInfo(requestUrl, false))
        currentWebView.setWebViewClient(batchNoticeWebViewClient(requestUrl))
        currentWebView.webView.settings.setSupportMultipleWindows(false)

        loadURL(requestUrl)

        // The orientation comes from the system resources, not from the activity's own
        // configuration.
        val orientation = Resources.getSystem().configuration.orientation
        updateLayoutParams(orientation)

        binding.btnClose.apply {
            setOnClickListener {
                dismissAllowingStateLoss()
            }
            // The button also goes to setCloseButton in the base class, as well as dismissing the
            // dialog here.
            setCloseButton(this)
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    override fun getScreenName(): String = screenName

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateLayoutParams(newConfig.orientation)
    }

    companion object {
        @JvmStatic
        fun newInstance(): NUIBatchNoticeDialog {
            val dialog = NUIBatchNoticeDialog()
            val args = Bundle()
            // The full-screen dialog style is stored in the arguments under the key
            // "android:theme".
            args.putInt("android:theme", R.style.ToyDialogThemeFullScreen)
            dialog.arguments = args
            return dialog
        }
    }
}
