package com.callalin.platform.ui.common

import android.app.Activity
import android.app.DialogFragment

/**
 * The framework dialog fragment every SDK screen is shown as.
 */
@Suppress("DEPRECATION")
abstract class NUIDialogFragment : DialogFragment() {

    /**
     * Shows this dialog over the activity under the tag, which finds it again later. Committing
     * allows state loss, because the game may call while its activity is being saved.
     */
    fun showDialog(activity: Activity, tag: String) {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        activity.fragmentManager.beginTransaction()
            .add(this, tag)
            .commitAllowingStateLoss()
    }
}
