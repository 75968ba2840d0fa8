package com.callalin.core_ktx.core.networking.rpcs.push.request

/**
 * Reads the push policies of the user of [npToken] or, with [policies], sets them.
 */
class NXPPushPolicyRequest(npToken: String, policies: Map<String, Any>? = null) : NXPPushRequestBase() {
    override val path: String = "/push/policy"
    override val requestValues: Map<String, Any> =
        mapOf("npToken" to npToken) + (policies?.let { mapOf("policies" to it) } ?: emptyMap())
}
