/*
 * Hosts the in-app account fragment flow in a navigation dialog and reports its outcome to the
 * caller through Callback. Every NUIFragment passed to navigate gets fragmentCallback. On success,
 * an NXToySession result becomes a ToyLoginResult, while any other result becomes a default
 * ToyLoginResult; failures are forwarded as they are. consumeCallback clears the stored callback
 * before calling it, so at most one result is reported per callback that was set. A close with no
 * result yet reported is sent as a user cancellation. Instances come from newInstance, which sets
 * the theme argument and the login delegate.
 */
package com.callalin.platform.ui.auth.inappaccount.presentation.dialog

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import com.callalin.core.session.NXToySession
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.auth.inappaccount.toToyLoginResult
import com.callalin.platform.ui.auth.inappaccount.domain.model.InAppAccountError
import com.callalin.platform.ui.auth.inappaccount.presentation.fragment.NUIInAppAccountFragment
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.base.NUIFragment
import com.callalin.platform.ui.base.NUIFragmentCallback
import com.callalin.platform.ui.base.NUINavigationDialogBase
import com.callalin.platform.ui.model.NUIError

import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult

class NUIInAppAccountDialog : NUINavigationDialogBase() {

    override fun onCreateRootFragment(dialogArguments: Bundle?): NUIFragment = NUIInAppAccountFragment.newInstance()

    interface Callback {
        fun onComplete(loginResult: ToyLoginResult)
        fun onFailure(error: NUIError)
    }

    private var callback: Callback? = null
    private var loginViewDelegate: NUILoginViewDelegate? = null

    fun getCallback(): Callback? {
        return callback
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun getLoginViewDelegate(): NUILoginViewDelegate? {
        return loginViewDelegate
    }

    /**
     * If no callback is set, the action is skipped. The field is cleared before the action runs,
     * so any later dispatch or close finds it null.
     */
    private inline fun consumeCallback(action: Callback.() -> Unit) {
        val consumed = callback ?: return
        callback = null
        action(consumed)
    }

    private fun dispatchSuccess(loginResult: ToyLoginResult) {
        consumeCallback { onComplete(loginResult) }
    }

    private fun dispatchFailure(error: NUIError) {
        consumeCallback { onFailure(error) }
    }

    /**
     * The callback is still non-null only when no success or failure has been dispatched yet. In
     * that case, closing the dialog is reported as a user cancellation.
     */
    override fun willCloseDialog(source: NUINavigationDialogBase.CloseEventSource, fragment: Fragment?) {
        if (callback != null) {
            ToyLog.dd("inAppAccountDialog:cancelled")
            dispatchFailure(InAppAccountError.inAppAccountUserCanceled())
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        return super.createView(inflater, container).also { view ->
            val titleView = view.findViewById<TextView>(R.id.title) ?: return@also
            // The title text auto-sizes uniformly between 8 sp and 18 sp in steps of 1 sp. If the
            // layout has no view with that id, the view is returned unchanged.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                titleView,
                8,
                18,
                1,
                TypedValue.COMPLEX_UNIT_SP
            )
        }
    }

    // NUIFragment 의 결과를 이 다이얼로그의 콜백으로 전달하도록 연결한다
    override fun navigate(fragment: Fragment, addToBackStack: Boolean) {
        // Fragments of other types are navigated to without this wiring, so their results never
        // reach Callback.
        if (fragment is NUIFragment) {
            fragment.fragmentCallback = fragmentCallback
        }
        super.navigate(fragment, addToBackStack)
    }

    private val fragmentCallback = object : NUIFragmentCallback {
        override fun onSuccess(result: Any) {
            // Any result that is not a session, for example a plain marker object, yields a
            // default ToyLoginResult.
            val loginResult = when (result) {
                is NXToySession -> result.toToyLoginResult()
                else -> ToyLoginResult()
            }

            // Dispatching before dismiss clears the callback first, so willCloseDialog does not
            // also report a cancellation.
            dispatchSuccess(loginResult)
            dismiss()
        }

        override fun onFailure(error: NUIError) {
            dispatchFailure(error)
            dismiss()
        }
    }

    companion object {
        const val TAG = "NUIInAppAccountDialog"

        @JvmStatic
        fun newInstance(
            activity: Activity,
            loginViewDelegate: NUILoginViewDelegate
        ): NUIInAppAccountDialog {
            val dialog = NUIInAppAccountDialog()
            // The theme is passed under the "android:theme" argument key, using the default theme
            // derived from the given activity.
            dialog.arguments = Bundle().apply {
                putInt(
                    "android:theme",
                    NUIDialogBase.getToyDefaultTheme(activity)
                )
            }
            // The delegate is kept only in this field, not in the arguments Bundle.
            dialog.loginViewDelegate = loginViewDelegate
            return dialog
        }
    }
}
