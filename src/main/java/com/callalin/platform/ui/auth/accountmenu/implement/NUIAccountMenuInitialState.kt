package com.callalin.platform.ui.auth.accountmenu.implement

import android.view.View
import android.widget.TextView
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.accountmenu.NUIAccountMenuDialog
import com.callalin.platform.ui.auth.accountmenu.interfaces.NUIAccountMenuState
import com.callalin.platform.ui.util.NUIBindingAdapter
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * The account menu's first screen: the signed-in account, in the SDK's signed-in text, and the
 * button that opens the account change; back closes the menu. The play-now and Gamania menus open
 * on it too.
 */
internal open class NUIAccountMenuInitialState : NUIAccountMenuState {
    private lateinit var view: View

    override fun createView(dialog: NUIAccountMenuDialog): View {
        view = dialog.getSupportLayoutInflater().inflate(R.layout.nui_account_menu, null, false)
        val session = NXToySessionManager.getInstance().session
        val context = NUILocaleManager.localizedContext(dialog.activity)
        view.findViewById<TextView>(R.id.tvAccountMenuAccount)!!.text =
            listOf(session.displayName.orEmpty(), NUIBindingAdapter.getLoginTypeFormatText(context, session.type, session.maskedEmailId)).filter { it.isNotEmpty() }.joinToString("\n")
        view.findViewById<View>(R.id.btnAccountMenuChange)!!.setOnClickListener { dialog.changeState(NUIAccountMenuChangeState()) }
        return view
    }

    override fun onBackPressed(dialog: NUIAccountMenuDialog) = dialog.close()

    override fun setCloseButtonClickListener(listener: View.OnClickListener) {
        view.findViewById<View>(R.id.btnAccountMenuClose)!!.setOnClickListener(listener)
    }
}

/** The play-now user's menu. */
internal class NUIAccountMenuPlayNowState : NUIAccountMenuInitialState()

/** The Gamania environment's menu. */
internal class NUIAccountMenuGamaniaState : NUIAccountMenuInitialState()
