/*
 * Wraps one EditText that fills the layout's width and passes each finished edit to one optional
 * listener. The watcher is added once at construction and reads the listener field on every
 * change, so setting or clearing the listener later takes effect at once without adding anything
 * again.
 */
package com.callalin.platform.ui.common

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import com.callalin.platform.ui.listener.NUITextViewChangeListener

/**
 * An input field: its [inputEditText], whose changes go to the listener set.
 */
class NUICommonInputTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val inputEditText = EditText(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }

    private var textViewChangeListener: NUITextViewChangeListener? = null

    init {
        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is passed on as an empty string, so the listener never receives
                // null.
                textViewChangeListener?.onTextViewChanged(s ?: "")
            }
        })
    }

    fun setTextViewChangeListener(listener: NUITextViewChangeListener?) {
        textViewChangeListener = listener
    }
}
