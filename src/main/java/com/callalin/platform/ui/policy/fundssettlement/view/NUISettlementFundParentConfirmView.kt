/*
 * The parent consent view, built with the base view's text and button helpers: a description, yes
 * and no buttons, and a back button. Callers set the description and both answers' labels and
 * handlers, while the back button gets only a click handler.
 */
package com.callalin.platform.ui.policy.fundssettlement.view

import android.content.Context
import android.util.AttributeSet
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener

/**
 * The parent's consent for a minor: the question, yes and no, and back to the age check.
 */
class NUISettlementFundParentConfirmView(context: Context, attrs: AttributeSet?) : NUISettlementFundView(context, attrs) {
    private val description = text()
    private val yesButton = button()
    private val noButton = button()
    /**
     * Its label comes from a string resource at construction, so later only a listener is set. Yes
     * and no get their label and listener together.
     */
    private val backButton = button(context.getString(R.string.nui_web_back))

    fun setDescriptionText(text: String) {
        description.text = text
    }

    fun setYesButton(label: String, listener: NUIClickListener) = yesButton.set(label, listener)

    fun setNoButton(label: String, listener: NUIClickListener) = noButton.set(label, listener)

    fun setOnBackButtonClickListener(listener: NUIClickListener) = backButton.setOnClickListener(listener)
}
