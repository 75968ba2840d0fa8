package com.callalin.platform.ui.web.interfaces

/**
 * Told when the page opens a URL registered as a scheme action: the URL itself and its query
 * (the text after '?', or "" without one).
 */
fun interface NUIWebSchemeActionListener {
    fun actionPerformed(scheme: String, schemeData: String)
}
