package com.callalin.platform.ui.board

/**
 * What the event builder page calls from JavaScript. A call with a callback is answered by
 * calling the page's function of that name with a JSON object.
 */
interface NUIEventBuilderJSInterface {
    fun getUserInfo(callback: String)
    fun getServerRegion(callback: String)
    fun getLocale(callback: String)
    fun doNotShowToday(placementSlug: String, state: String, callback: String)
    fun setCloseButtonImage(imageUrl: String)
    fun openLink(linkOptions: String, callback: String)
    fun getBillingMeta(callback: String)
    fun getBillingServicePayload(callback: String)
    fun getOptionalInfo(callback: String)
    fun errorCallback(errorCode: String, message: String?, reqId: String?)

    /**
     * The script that hands [json] to the page's function [callback].
     */
    fun makeJavaScript(callback: String, json: String): String = "$callback($json)"
}
