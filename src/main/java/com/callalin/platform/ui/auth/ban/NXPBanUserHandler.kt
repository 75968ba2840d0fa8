package com.callalin.platform.ui.auth.ban

import android.app.Activity
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * Shows a banned user the server's message for the ban, then hands the result on to [listener].
 */
class NXPBanUserHandler(private val activity: Activity, private val listener: NUILegacyListener?) : NUILegacyListener {
    override fun onResult(result: NXToyResult) {
        NUIAlertDialog(activity).apply {
            setMessage(result.errorText)
            setPositiveButton(NUILocaleManager.localizedContext(activity).getString(R.string.confirm), null)
            setOnDismissListener { listener?.onResult(result) }
            show()
        }
    }
}
