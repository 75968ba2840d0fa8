package com.callalin.core_ktx.core.networking.rpcs.push.request

/**
 * Registers the device's push token for the user of [npToken]; an empty push token unregisters it.
 */
class NXPRegisterTokenRequest(
    serviceId: String,
    pushToken: String,
    npToken: String,
    country: String,
    locale: String,
) : NXPPushRequestBase() {
    override val path: String = "/push/token"
    override val requestValues: Map<String, Any> = mapOf(
        "serviceId" to serviceId,
        "pushToken" to pushToken,
        "npToken" to npToken,
        "country" to country,
        "locale" to locale,
        "platform" to "android",
    )
}
