/*
 * Shows a year and month picker as an SDK dialog and reports the choice to one listener. Confirm
 * sends the picker's year and month, then dismisses. The cancel button goes through onBackPressed,
 * so it and the back key both tell the listener onCancel before the dialog closes.
 */
package com.callalin.platform.ui.common

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * The birth year and month picked for the funds settlement's age check; the listener gets the
 * year and the month (1 to 12), or a cancel.
 */
class NUIDatePickerDialog : NUIDialogBase() {

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity) = NUIDatePickerDialog().apply {
            arguments = Bundle().apply { putInt("android:theme", getToyDefaultTheme(activity)) }
        }
    }

    private var listener: NUIDatePickerView.NXPDatePickerListener? = null

    fun setDatePickerListener(listener: NUIDatePickerView.NXPDatePickerListener) {
        this.listener = listener
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val context = NUILocaleManager.localizedContext(applicationContext)
        return NUIDatePickerView(activity, context.getString(R.string.confirm), context.getString(R.string.npres_cancel)).apply {
            confirmButton.setOnClickListener {
                // DatePicker months run 0 to 11, so adding one gives 1 to 12: March, held as 2, is
                // reported as 3.
                listener?.onConfirm(datePicker.year, datePicker.month + 1)
                dismiss()
            }
            cancelButton.setOnClickListener { onBackPressed() }
        }
    }

    override fun onBackPressed() {
        listener?.onCancel()
        super.onBackPressed()
    }
}
