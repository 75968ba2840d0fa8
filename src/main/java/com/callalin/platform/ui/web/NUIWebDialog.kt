package com.callalin.platform.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIDialogBase

/**
 * The SDK's web popup: a title bar (title, back, close) over the page. The legacy UI is the
 * older layout with text buttons. Without a title bar the page fills the dialog and back closes
 * it.
 */
@SuppressLint("ValidFragment")
class NUIWebDialog : NUIWebDialogBase() {

    override fun initContent(dialog: Dialog) {
        val isLegacyUI = arguments?.getBoolean(KEY_IS_LEGACY_UI, false) ?: false
        dialog.setContentView(if (isLegacyUI) R.layout.nui_common_web_legacy else R.layout.nui_common_web)
        webViewContainer = dialog.findViewById<FrameLayout>(R.id.webViewContainer)?.apply {
            addView(currentWebView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
        backButton = dialog.findViewById(R.id.backBtn)
        closeButton = dialog.findViewById(R.id.closeBtn)
        dialog.findViewById<View>(R.id.titleBar)?.visibility = if (webInfo?.hasTitleBar == true) View.VISIBLE else View.GONE
        dialog.findViewById<TextView>(R.id.titleText)?.text = webInfo?.title
        super.initContent(dialog)
    }

    companion object {
        private const val KEY_IS_LEGACY_UI = "isLegacyUI"

        @JvmStatic
        fun newInstance(activity: Activity, webInfo: NUIWebInfo, isLegacyUI: Boolean): NUIWebDialog {
            val dialog = NUIWebDialog()
            dialog.arguments = Bundle().apply {
                putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
                putBoolean(KEY_IS_LEGACY_UI, isLegacyUI)
            }
            dialog.webInfo = webInfo
            return dialog
        }
    }
}
