/*
 * Builds the sign-in form from its fragment arguments and reports exactly one outcome to the
 * result listener through dispatch: the login button's id and password, or a cancel from the close
 * button or back. The link buttons only forward to the event handler, and its sign-up callback may
 * write a new id back into the id field. The listeners are plain fields, so a dialog recreated
 * from its arguments has none, and its buttons report nothing until they are set again.
 */
package com.callalin.platform.ui.auth.provider.kr.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.provider.kr.NPNexonCom
import com.callalin.platform.ui.auth.provider.kr.NXPNexonComEventDelegate
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.legacy.dialog.NPDialogBase
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * The Nexon account's sign-in form: the id (the cached one filled in) and password go back with
 * the login button; close and back cancel. With the links flag, it also offers ID and password
 * search and sign-up, which the event handler takes; a sign-up's new id is filled in.
 */
class NXPNXComSignInDialog : NPDialogBase() {
    private var resultListener: NXPProviderAuthenticationListener? = null
    private var eventHandler: NXPNexonComEventDelegate? = null

    fun setResultListener(listener: NXPProviderAuthenticationListener) {
        resultListener = listener
    }

    fun setEventHandler(handler: NXPNexonComEventDelegate) {
        eventHandler = handler
    }

    /**
     * The listener is taken and cleared before the dismissal, so repeated taps or a back press
     * after a login report nothing more. With no listener set, nothing happens and the dialog
     * stays open.
     */
    private fun dispatch(report: NXPProviderAuthenticationListener.() -> Unit) {
        val listener = resultListener ?: return
        resultListener = null
        dismiss()
        listener.report()
    }

    private fun cancel() = dispatch {
        // The localized cancel text is used as both the message and the detail of the user-cancel
        // error.
        val message = NUILocaleManager.localizedContext(activity).getString(R.string.npres_logincancel)
        onFailure(NXPAuthError(AuthErrorCode.UserCancel.value, message, message))
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.nxp_nxcom_sign_in_dialog, container, false).apply {
            val id = requireViewById<EditText>(R.id.etNXComId).apply { setText(arguments?.getString(KEY_ID)) }
            val password = requireViewById<EditText>(R.id.etNXComPassword)
            requireViewById<View>(R.id.btnNXComLogin).setOnClickListener {
                // The password is copied into a char array and the field is emptied. It is handed
                // on as characters rather than a String and is no longer kept in the field.
                val chars = CharArray(password.text.length).also { password.text.getChars(0, it.size, it, 0) }
                password.text.clear()
                dispatch { onSuccess(NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXCom.value, id.text.toString(), chars, null)) }
            }
            requireViewById<View>(R.id.btnNXComClose).setOnClickListener { cancel() }
            // Missing arguments count as false, which hides all three link buttons. Their click
            // listeners are still set, but hidden views cannot be tapped.
            val links = arguments?.getBoolean(KEY_LINKS) == true
            listOf(R.id.btnNXComSearchID, R.id.btnNXComSearchPassword, R.id.btnNXComSignUp).forEach {
                requireViewById<View>(it).visibility = if (links) View.VISIBLE else View.GONE
            }
            requireViewById<View>(R.id.btnNXComSearchID).setOnClickListener { eventHandler?.onSearchID(activity) }
            requireViewById<View>(R.id.btnNXComSearchPassword).setOnClickListener { eventHandler?.onSearchPassword(activity) }
            // An empty or missing id from the sign-up leaves the current id text unchanged.
            requireViewById<View>(R.id.btnNXComSignUp).setOnClickListener {
                eventHandler?.onSignUpNXCom(activity) { _, _, bundle ->
                    bundle?.getString(NPNexonCom.KEY_NEXON_ACCOUNT_ID)?.takeIf { it.isNotEmpty() }?.let { id.setText(it) }
                }
            }
        }

    override fun onBackPressed() = cancel()

    companion object {
        private const val KEY_ID = "nexonId"
        private const val KEY_LINKS = "links"

        @JvmStatic
        fun newInstance(activity: Activity, nexonId: String?, showsLinks: Boolean): NXPNXComSignInDialog = NXPNXComSignInDialog().apply {
            arguments = Bundle().apply {
                putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
                putString(KEY_ID, nexonId)
                putBoolean(KEY_LINKS, showsLinks)
            }
        }
    }
}
