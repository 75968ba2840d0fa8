/*
 * Builds a TextView holding the localized question for a login history alert type, chosen once in
 * init and drawn in the surface text color.
 */
package com.callalin.platform.ui.auth.history.view

import android.content.Context
import android.widget.TextView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.history.NXPLoginHistoryAlertType
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * The question the login history dialog asks for its alert type.
 */
class NXPLoginHistoryAlertView(context: Context, alertType: NXPLoginHistoryAlertType) : TextView(context) {
    init {
        text = NUILocaleManager.localizedContext(context).getString(
            when (alertType) {
                NXPLoginHistoryAlertType.TURNON -> R.string.npres_login_history_turn_on_message
                NXPLoginHistoryAlertType.TURNOFF -> R.string.npres_login_history_turn_off_message
                NXPLoginHistoryAlertType.DELETE -> R.string.npres_login_history_delete_message
                else -> R.string.npres_login_history_agree_message
            }
        )
        // The color comes from the given context; only the text goes through the localized
        // context.
        setTextColor(context.getColor(R.color.toy_on_surface))
    }
}
