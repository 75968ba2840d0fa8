package com.callalin.platform.ui.common

import android.content.Context
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout

/**
 * A year and month picker: the date picker over confirm and cancel, which tell the listener.
 */
class NUIDatePickerView(context: Context, confirmText: String, cancelText: String) : LinearLayout(context) {

    interface NXPDatePickerListener {
        fun onConfirm(year: Int, month: Int)

        fun onCancel()
    }

    val datePicker = DatePicker(context)
    val confirmButton = Button(context).apply { text = confirmText }
    val cancelButton = Button(context).apply { text = cancelText }

    init {
        orientation = VERTICAL
        addView(datePicker)
        addView(confirmButton)
        addView(cancelButton)
    }
}
