package com.callalin.platform.ui.web.interfaces

/**
 * Gets the chosen file's URI as text, or null when nothing was chosen.
 */
fun interface NUIFileChooserListener {
    fun onReceiveResult(result: String?)
}
