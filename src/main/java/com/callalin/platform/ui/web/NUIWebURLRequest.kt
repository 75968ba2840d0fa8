package com.callalin.platform.ui.web

import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener

/**
 * A page for the in-app web view: the URL with its headers, the scheme actions the page may
 * trigger, the URLs that open in the device's browser (web links) and those that open in a web
 * dialog (in-app web links).
 */
class NUIWebURLRequest(var url: String) {
    val requestHeader: MutableMap<String, String> = mutableMapOf()
    val schemeActions: MutableMap<String, NUIWebSchemeActionListener> = mutableMapOf()
    val webLinkURLs: MutableList<String> = mutableListOf()
    val inAppWebLinkURLs: MutableList<String> = mutableListOf()

    /**
     * Replaces the headers; null leaves none.
     */
    fun setRequestHeader(header: Map<String, String>?) {
        requestHeader.clear()
        header?.let { requestHeader.putAll(it) }
    }

    fun putSchemeAction(scheme: String, listener: NUIWebSchemeActionListener) {
        schemeActions[scheme] = listener
    }

    fun addWebLinkURL(url: String) {
        webLinkURLs.add(url)
    }

    fun addInAppWebLinkURL(url: String) {
        inAppWebLinkURLs.add(url)
    }
}
