package com.callalin.core_ktx.core.networking.rpcs.bolt

/**
 * Gives the values a Bolt request sends in its body.
 */
interface NXPRequestBodyDelegate {
    fun messageBody(): Map<String, Any>
}
