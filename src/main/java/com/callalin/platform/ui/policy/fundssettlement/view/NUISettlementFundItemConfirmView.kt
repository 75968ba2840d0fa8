package com.callalin.platform.ui.policy.fundssettlement.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.callalin.platform.ui.base.NUIClickListener

/**
 * The item confirmation: the items and their price, the policy's terms (each opens its detail)
 * and the purchase button.
 */
class NUISettlementFundItemConfirmView(context: Context, attrs: AttributeSet?) : NUISettlementFundView(context, attrs) {
    private val itemDetail = text()
    private val itemPrice = text()
    private val confirmButton = button()

    fun setItemDetailText(text: String) {
        itemDetail.text = text
    }

    fun setItemPriceText(text: String) {
        itemPrice.text = text
    }

    fun addTerm(title: String, listener: NUIClickListener) {
        column.addView(TextView(context).apply { text = title; setOnClickListener(listener) }, column.indexOfChild(confirmButton))
    }

    fun setOnConfirmButton(label: String, listener: NUIClickListener) = confirmButton.set(label, listener)
}
