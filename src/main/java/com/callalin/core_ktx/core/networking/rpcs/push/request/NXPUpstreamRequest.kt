package com.callalin.core_ktx.core.networking.rpcs.push.request

/**
 * Sends a rich push's button action ([buttonInfo]) with its push [message] to the [url] the push
 * gave.
 */
class NXPUpstreamRequest(url: String, buttonInfo: Map<String, Any>, message: Map<String, Any>) : NXPPushRequestBase() {
    override val baseUrl: String = url
    override val path: String = ""
    override val requestValues: Map<String, Any> = mapOf("button" to buttonInfo, "message" to message)
}
