package com.callalin.platform.ui.listener

/**
 * Told the text of an input view each time it changes.
 */
fun interface NUITextViewChangeListener {
    fun onTextViewChanged(sequence: CharSequence)
}
