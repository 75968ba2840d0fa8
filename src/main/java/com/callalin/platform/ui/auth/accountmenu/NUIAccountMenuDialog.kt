/*
 * The account menu shows one state's screen inside a single FrameLayout. createView reads the
 * initial state's name from the arguments and shows that state through changeState, which is also
 * how a state moves to the next screen. A shared progress bar always sits on top of the current
 * screen, and back is ignored while it shows. close reports a user cancel to the legacy listener
 * and then dismisses. newInstance stores the menu's options in the arguments, but the login
 * delegate and listener only in fields.
 */
package com.callalin.platform.ui.auth.accountmenu

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.accountmenu.implement.NUIAccountMenuGamaniaState
import com.callalin.platform.ui.auth.accountmenu.implement.NUIAccountMenuInitialState
import com.callalin.platform.ui.auth.accountmenu.implement.NUIAccountMenuPlayNowState
import com.callalin.platform.ui.auth.accountmenu.interfaces.NUIAccountMenuState
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * The account menu: one state's screen at a time (the menu, the account change), with a progress
 * bar over it while a sign-in runs. Closing it gives the listener the user's cancel.
 */
class NUIAccountMenuDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {

    enum class AccountMenuInitialState {
        GENERAL_STATE, PLAYNOW_STATE, GAMANIA_STATE;

        companion object {
            /**
             * Matches the exact enum name, so null or unknown text, including a name in another
             * case, gives GENERAL_STATE.
             */
            @JvmStatic
            fun fromString(value: String?): AccountMenuInitialState = values().firstOrNull { it.name == value } ?: GENERAL_STATE
        }
    }

    /**
     * Created once and reused by every state; -1 is MATCH_PARENT, so when shown it covers the
     * whole screen, and it stays hidden until then.
     */
    override val progressView: NUIProgressBar by lazy {
        NUIProgressBar(activity).apply { layoutParams = FrameLayout.LayoutParams(-1, -1); visibility = View.GONE }
    }

    /**
     * The root view that createView returns; it stays the same while the screens inside it change.
     */
    private val content by lazy { FrameLayout(activity) }
    private lateinit var state: NUIAccountMenuState
    private var toyResultListener: NUILegacyListener? = null
    lateinit var loginViewDelegate: NUILoginViewDelegate

    fun getToyResultListener(): NUILegacyListener? = toyResultListener

    fun getSupportLayoutInflater(): LayoutInflater = LayoutInflater.from(activity)

    /**
     * Shows [newState]'s screen in place of the current one.
     */
    fun changeState(newState: NUIAccountMenuState) {
        // Kept so that back can be passed on to whichever screen is shown.
        state = newState
        // This also detaches the progress bar, which must be removed from its parent before it can
        // be added again.
        content.removeAllViews()
        content.addView(newState.createView(this))
        // Set after createView because a state's view exists only once createView has run; each
        // state's close button leads to close.
        newState.setCloseButtonClickListener { close() }
        // Added last so it lies above the new screen.
        content.addView(progressView)
    }

    /**
     * Closes the menu; the listener gets the user's cancel.
     */
    fun close() {
        val text = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_logincancel)
        // A null listener means the dialog just closes. Otherwise the listener gets the UserCancel
        // code and the localized cancel text before the dialog closes.
        toyResultListener?.onResult(NXToyResult(AuthErrorCode.UserCancel.value, text, ""))
        dismiss()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        changeState(
            when (AccountMenuInitialState.fromString(arguments.getString(KEY_INITIAL_STATE))) {
                AccountMenuInitialState.PLAYNOW_STATE -> NUIAccountMenuPlayNowState()
                AccountMenuInitialState.GAMANIA_STATE -> NUIAccountMenuGamaniaState()
                else -> NUIAccountMenuInitialState()
            }
        )
        return content
    }

    override fun onBackPressed() {
        // While a sign-in's progress shows, back does nothing; otherwise the current state
        // decides, and the first screen closes the menu.
        if (!isShowingProgress()) state.onBackPressed(this)
    }

    companion object {
        const val TAG = "NUIAccountMenuDialog"
        const val KEY_INITIAL_STATE = "initialState"

        @JvmStatic
        fun newInstance(
            activity: Activity,
            membershipList: List<Int>,
            loginType: Int,
            useNexonCI: Boolean,
            initialState: AccountMenuInitialState,
            loginViewDelegate: NUILoginViewDelegate,
            listener: NUILegacyListener?
        ): NUIAccountMenuDialog = NUIAccountMenuDialog().apply {
            arguments = Bundle().apply {
                putInt("android:theme", getToyDefaultTheme(activity))
                // Copied into an ArrayList because the Bundle method takes that type.
                putIntegerArrayList("membershipList", ArrayList(membershipList))
                putInt("loginType", loginType)
                putBoolean("useNexonCI", useNexonCI)
                putString(KEY_INITIAL_STATE, initialState.name)
            }
            // Neither value goes into the Bundle; both are set only here.
            this.loginViewDelegate = loginViewDelegate
            toyResultListener = listener
        }
    }
}
