/*
 * Lets data-binding layouts set a NUITextViewChangeListener on a NUICommonInputTextView through
 * the inputTextChangeListener attribute; a null listener is passed on to setTextViewChangeListener
 * as is.
 */
package com.callalin.platform.ui.bindingadapter

import androidx.databinding.BindingAdapter
import com.callalin.platform.ui.common.NUICommonInputTextView
import com.callalin.platform.ui.listener.NUITextViewChangeListener

@BindingAdapter("inputTextChangeListener")
fun setInputTextChangeListener(inputText: NUICommonInputTextView, textChangeListener: NUITextViewChangeListener?) {
    inputText.setTextViewChangeListener(textChangeListener)
}
