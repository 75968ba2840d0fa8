package com.callalin.platform.ui.auth.provider.kr.view

import android.app.Activity
import android.os.Bundle
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController
import com.callalin.platform.ui.auth.provider.kr.NPNexonCom
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebInfo
import kr.co.callalin.android.sns.NPAuthListener

/**
 * The Nexon member site's ID search (mode 0) or password search (mode 1) page. An id the page
 * finds goes to the result listener; closing the page otherwise goes to the close listener.
 */
class NPNXComSearchIDPWDialog private constructor(private val mode: Int) {
    private var resultListener: NPAuthListener? = null
    private var closeListener: Runnable? = null

    fun setResultListener(listener: NPAuthListener) {
        resultListener = listener
    }

    fun setCloseListener(listener: Runnable) {
        closeListener = listener
    }

    fun showDialog(activity: Activity, tag: String) {
        // Mode 0 opens the ID search, and every other value, not only 1, opens the password
        // search.
        val page = if (mode == 0) "searchid" else "searchpw"
        val accessCode = NXPCommonPreferenceController.getInstance().nkMemberAccessCode
        val webInfo = NUIWebInfo("https://member.service.example/mobile/search/$page.aspx?accesscode=$accessCode&pagetype=2")
        webInfo.hasTitleBar = false
        webInfo.addSchemeAction("nxp://webviewclose") { _, _ -> activity.runOnUiThread { close(activity, tag) } }
        webInfo.addSchemeAction("nxp://NexonComSearchSuccess") { _, data ->
            val listener = resultListener
            // Both listeners are cleared before the dismissal, so the web dialog's close callback
            // then finds no close listener and a success is not also reported as a close.
            resultListener = null
            closeListener = null
            activity.runOnUiThread { close(activity, tag) }
            // Missing scheme data or a missing id parameter gives an empty id, not a missing
            // result.
            val id = NPNexonCom.parseQueryString(data.orEmpty())["id"].orEmpty()
            listener?.onResult(0, "", Bundle().apply { putString(NPNexonCom.KEY_NEXON_ACCOUNT_ID, id) })
        }
        NUIWebDialog.newInstance(activity, webInfo, true).apply {
            setCloseListener { _, _ -> closeListener?.run() }
        }.showDialog(activity, tag)
    }

    // shown under the caller's tag, not NUIWeb's: closed by that tag
    private fun close(activity: Activity, tag: String) = (activity.fragmentManager.findFragmentByTag(tag) as? NUIWebDialog)?.dismiss()

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity, mode: Int): NPNXComSearchIDPWDialog = NPNXComSearchIDPWDialog(mode)
    }
}
