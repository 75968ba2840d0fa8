package com.callalin.core_ktx.core.networking.rpcs.push.request

/**
 * Tells the push server that the user opened the push [pushId].
 */
class NXPPushClickRequest(pushId: String, messageId: String) : NXPPushRequestBase() {
    override val path: String = "/push/click"
    override val requestValues: Map<String, Any> = mapOf("pushId" to pushId, "messageId" to messageId)
}
