package com.callalin.core_ktx.core.networking.rpcs.push.request

/**
 * Tells the push server that the push [message] (its payload) reached the device.
 */
class NXPPushAckRequest(message: Map<String, Any>) : NXPPushRequestBase() {
    override val path: String = "/push/ack"
    override val requestValues: Map<String, Any> = mapOf("message" to message)
}
