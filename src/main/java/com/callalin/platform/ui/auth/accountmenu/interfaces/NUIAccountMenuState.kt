package com.callalin.platform.ui.auth.accountmenu.interfaces

import android.view.View
import com.callalin.platform.ui.auth.accountmenu.NUIAccountMenuDialog

/**
 * One screen of the account menu: its view, what back does there, and its close button.
 */
interface NUIAccountMenuState {
    fun createView(dialog: NUIAccountMenuDialog): View

    fun onBackPressed(dialog: NUIAccountMenuDialog)

    fun setCloseButtonClickListener(listener: View.OnClickListener)
}
