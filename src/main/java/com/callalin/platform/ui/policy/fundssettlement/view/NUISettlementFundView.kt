/*
 * Builds the common card of the funds settlement screens: one vertical column that the title, the
 * close button and then each subclass's texts and buttons are appended to, in the order they are
 * created.
 */
package com.callalin.platform.ui.policy.fundssettlement.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener

/**
 * The funds settlement screens' common frame: a title with a close button over a column of texts
 * and buttons.
 */
abstract class NUISettlementFundView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Declared before title and closeButton because text() and button() add to it; declared after
     * them, it would still be null when they run.
     */
    protected val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val title = text()
    private val closeButton = button(context.getString(R.string.nui_web_close))

    init {
        setBackgroundResource(R.drawable.bg_nui_card)
        addView(column)
    }

    protected fun text() = TextView(context).also { column.addView(it) }

    protected fun button(label: String? = null) = Button(context).also { it.text = label; column.addView(it) }

    fun setTitle(text: String) {
        title.text = text
    }

    fun setOnCloseButtonClickListener(listener: NUIClickListener) = closeButton.setOnClickListener(listener)

    /**
     * Lets subclasses give a button already in the column its label and click listener in one
     * call.
     */
    protected fun Button.set(label: String, listener: View.OnClickListener) {
        text = label
        setOnClickListener(listener)
    }
}
