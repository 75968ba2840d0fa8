/*
 * Builds a POST request that records whether a user agreed to a consent popup. The guid goes in
 * the path, and gid, placement code and the agreement flag go in the request values.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.assembledPaths

internal class NXPSendUserConsentRequest(
    gid: String,
    guid: String,
    placementCode: String,
    isAgreed: Boolean
) : NXPUserConsentRequestBase() {
    override var requestValues: Map<String, Any> = mapOf(
        "gid" to gid,
        "placement_code" to placementCode,
        "is_agreed" to isAgreed
    )

    /**
     * Declares a JSON body; these keys use underscores, while the GET agreement request sends
     * placement-code with a hyphen.
     */
    override val additionalHeaders: Map<String, Any> = mapOf(
        "Content-Type" to "application/json"
    )

    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.POST

    override val pathVariable: List<Pair<String, String>> = listOf(
        Pair("guid", guid)
    )

    override val path: String = "/user-meta/consent-popup/${assembledPaths()}/agreement"
}
