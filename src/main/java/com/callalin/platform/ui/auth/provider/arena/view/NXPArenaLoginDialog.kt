/*
 * Shows the sign-in form and reports one result through the listener. A success carries the typed
 * e-mail and password in a bundle under NUIArena's keys; close and back carry their own codes and
 * no bundle. dispatchResult clears the listener before dismissing, so a second tap or a back press
 * after the first result is dropped.
 */
package com.callalin.platform.ui.auth.provider.arena.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.callalin.core.auth.AuthErrorCode
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.provider.arena.NUIArena
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.legacy.dialog.NPDialogBase

/**
 * The Arena sign-in form: the e-mail and password the user enters go back with the login button;
 * the close button and back end it with their own codes.
 */
class NXPArenaLoginDialog : NPDialogBase() {
    /**
     * Null until set and cleared by the first result; while it is null, taps and back return at
     * once without dismissing the dialog.
     */
    private var resultListener: ((Int, String, Bundle?) -> Unit)? = null

    fun setResultListener(listener: (Int, String, Bundle?) -> Unit) {
        resultListener = listener
    }

    /**
     * Each way of closing reports once.
     */
    private fun dispatchResult(code: Int, detail: String, bundle: Bundle?) {
        val listener = resultListener ?: return
        resultListener = null
        dismiss()
        listener(code, detail, bundle)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.nxp_arena_login_dialog, container, false).apply {
            requireViewById<View>(R.id.btnArenaLogin).setOnClickListener {
                // The fields are read as typed, so empty input arrives as empty strings; nothing
                // is checked here.
                dispatchResult(AuthErrorCode.Success.value, "", Bundle().apply {
                    putString(NUIArena.KEY_EMAIL_ID_TO_PASS_BUNDLE, requireViewById<EditText>(R.id.etArenaEmail).text.toString())
                    putString(NUIArena.KEY_PASSWORD_TO_PASS_BUNDLE, requireViewById<EditText>(R.id.etArenaPassword).text.toString())
                })
            }
            requireViewById<View>(R.id.btnArenaClose).setOnClickListener { dispatchResult(NUIArena.CODE_CLOSE_CLICK, "close", null) }
        }

    override fun onBackPressed() = dispatchResult(NUIArena.CODE_BACK_CLICK, "back", null)

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity?): NXPArenaLoginDialog = NXPArenaLoginDialog().apply {
            // Without an activity the bundle has no theme entry.
            arguments = Bundle().apply { activity?.let { putInt("android:theme", NUIDialogBase.getToyDefaultTheme(it)) } }
        }
    }
}
