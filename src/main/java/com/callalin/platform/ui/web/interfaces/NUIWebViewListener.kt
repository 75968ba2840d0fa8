package com.callalin.platform.ui.web.interfaces

import com.callalin.platform.ui.model.NUIError

/**
 * Loading events of a web view's main page.
 */
interface NUIWebViewListener {
    fun onStartedLoading(url: String?)
    fun onFinishedLoading(url: String?)
    fun onReceivedError(url: String?, result: NUIError?)
}
