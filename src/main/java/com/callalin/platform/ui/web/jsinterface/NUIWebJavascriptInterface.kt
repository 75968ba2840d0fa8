package com.callalin.platform.ui.web.jsinterface

/**
 * An object a page reaches from JavaScript as window.[name]; its @JavascriptInterface methods
 * are what the page can call.
 */
interface NUIWebJavascriptInterface {
    val name: String
}
