package com.callalin.platform.ui.board

import android.app.Activity
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Web
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebInfo

/**
 * TAG is used both to show the dialog and to find it again, so closeWeb and evaluateJavascript
 * reach only a dialog shown through showWeb.
 */
object NUIWeb {
    const val TAG = "NUIWebDialog"

    /**
     * 공지/웹 호출
     * Open web page.
     *
     * @param activity The calling activity
     * @param webInfo Information on the web page to display
     * @param closeListener Callback when the web popup is closed
     */
    @JvmStatic
    @JvmOverloads
    fun showWeb(activity: Activity, webInfo: NUIWebInfo, isLegacyUI: Boolean = false, closeListener: ((Any?, Any?) -> Unit)? = null): NUIWebDialog {
        val webDialog = NUIWebDialog.newInstance(activity, webInfo, isLegacyUI)
        // The listener is set before showing, so it is in place before the dialog can close.
        webDialog.setCloseListener(closeListener)
        webDialog.showDialog(activity, TAG)
        return webDialog
    }

    /**
     * Close the web foremost popup.
     * @param activity The calling activity
     * */
    @JvmStatic
    fun closeWeb(activity: Activity) {
        ToyLog.d(Web.WEB_VIEW, "closeWeb")
        // Errors are swallowed. With no NUIWebDialog under TAG, the call does nothing.
        runCatching {
            val progress = activity.fragmentManager.findFragmentByTag(TAG)
            (progress as? NUIWebDialog)?.dismiss()
        }
    }

    @JvmStatic
    fun evaluateJavascript(activity: Activity, script: String) {
        ToyLog.d(Web.WEB_VIEW, "evaluateJavascript")
        runCatching {
            val progress = activity.fragmentManager.findFragmentByTag(TAG)
            (progress as? NUIWebDialog)?.evaluateJavascript(script)
        }
    }
}
