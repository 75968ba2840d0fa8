package com.callalin.core_ktx.core.networking.rpcs.push.request

/**
 * A push log of the user [npsn]: [logObject], and the push [message] it is about, if any.
 */
class NXPPushLogRequest(logObject: Map<String, Any>, message: Map<String, Any>?, npsn: String) : NXPPushRequestBase() {
    override val path: String = "/push/log"
    override val requestValues: Map<String, Any> =
        mapOf("npsn" to npsn, "log" to logObject) + (message?.let { mapOf("message" to it) } ?: emptyMap())
}
