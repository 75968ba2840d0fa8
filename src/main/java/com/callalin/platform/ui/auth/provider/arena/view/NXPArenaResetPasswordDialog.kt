/*
 * Reads the e-mail from arguments, shows it at the top, and puts firstHint on the first field.
 * Confirm posts the request built by request from the first field and the new password. A success
 * ends the dialog through dispatchResult; any other result writes the server's error text under
 * the fields and keeps the dialog open for another try. The change-password subclass overrides
 * only request and firstHint, so both flows share the layout, the result handling and the close
 * and back codes.
 */
package com.callalin.platform.ui.auth.provider.arena.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.provider.arena.NUIArena
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.legacy.dialog.NPDialogBase
import kr.co.callalin.npaccount.auth.request.NXPArenaResetPasswordRequest

/**
 * Sets a new password on the Arena account of the e-mail given, with the code mailed to it. A
 * refused change is shown in the dialog, which stays open; the new password set, or close or back,
 * ends it with its code.
 */
open class NXPArenaResetPasswordDialog : NPDialogBase() {
    private var resultListener: ((Int, String, Bundle?) -> Unit)? = null

    /**
     * Read from arguments on each use; missing arguments or a missing e-mail give an empty string.
     */
    protected val email: String get() = arguments?.getString(KEY_EMAIL).orEmpty()

    fun setResultListener(listener: (Int, String, Bundle?) -> Unit) {
        resultListener = listener
    }

    private fun dispatchResult(code: Int, detail: String) {
        val listener = resultListener ?: return
        // Cleared before dismissing and calling, so one dialog reports at most once, even when two
        // confirm taps each bring back a success.
        resultListener = null
        dismiss()
        listener(code, detail, null)
    }

    /** the request that sets [newPassword], with what the user entered first */
    protected open fun request(entered: String, newPassword: String): NXToyRequest = NXPArenaResetPasswordRequest(email, entered, newPassword)

    protected open val firstHint: Int = R.string.npres_auth_arena_verification_code_hint

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.nxp_arena_password_dialog, container, false).apply {
            requireViewById<TextView>(R.id.tvArenaPasswordEmail).text = email
            requireViewById<EditText>(R.id.etArenaCurrent).setHint(firstHint)
            requireViewById<View>(R.id.btnArenaPasswordConfirm).setOnClickListener {
                val entered = requireViewById<EditText>(R.id.etArenaCurrent).text.toString()
                val newPassword = requireViewById<EditText>(R.id.etArenaNewPassword).text.toString()
                // Nothing is checked before posting; the server's answer decides whether the
                // dialog closes.
                NXToyRequestPostman.getInstance().postRequest(request(entered, newPassword)) { result ->
                    if (result.errorCode == AuthErrorCode.Success.value) {
                        dispatchResult(result.errorCode, "")
                    } else {
                        requireViewById<TextView>(R.id.tvArenaPasswordError).text = result.errorText
                    }
                }
            }
            requireViewById<View>(R.id.btnArenaPasswordClose).setOnClickListener { dispatchResult(NUIArena.CODE_CLOSE_CLICK, "close") }
        }

    /**
     * Back reports this class's own code, while close reports NUIArena's.
     */
    override fun onBackPressed() = dispatchResult(CODE_BACK_CLICK, "back")

    companion object {
        const val KEY_EMAIL = "email"
        const val KEY_MODE = "mode"
        const val CODE_BACK_CLICK = 90201

        // Shared by both dialogs' factories; the generic receiver returns the subclass type, so
        // neither factory needs a cast.
        internal fun <T : NXPArenaResetPasswordDialog> T.withArguments(activity: Activity, mode: Int, email: String?): T = apply {
            arguments = Bundle().apply {
                putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
                putInt(KEY_MODE, mode)
                putString(KEY_EMAIL, email)
            }
        }

        @JvmStatic
        fun newInstance(activity: Activity, mode: Int, email: String?): NXPArenaResetPasswordDialog =
            NXPArenaResetPasswordDialog().withArguments(activity, mode, email)
    }
}
