package com.callalin.platform.ui.policy.fundssettlement.view

import android.content.Context
import android.util.AttributeSet
import com.callalin.platform.ui.base.NUIClickListener

/**
 * The age check: the description, the birth date field (a tap opens the date picker) and the
 * confirm button, enabled once a date is picked.
 */
class NUISettlementFundAgeCheckView(context: Context, attrs: AttributeSet?) : NUISettlementFundView(context, attrs) {
    private val description = text()
    private val birthDay = button()
    private val confirmButton = button().apply { isEnabled = false }

    fun setDescriptionText(text: String) {
        description.text = text
    }

    fun setBirthDay(text: String) {
        birthDay.text = text
    }

    fun setConfirmButtonEnabled(enabled: Boolean) {
        confirmButton.isEnabled = enabled
    }

    fun setConfirmButton(label: String, listener: NUIClickListener) = confirmButton.set(label, listener)

    fun setOnBirthDayEditTextClickListener(listener: NUIClickListener) = birthDay.setOnClickListener(listener)
}
