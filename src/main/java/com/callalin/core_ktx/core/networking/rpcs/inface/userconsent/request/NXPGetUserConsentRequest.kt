/*
 * Builds a GET request for a user's consent agreement on one placement. The guid fills the path
 * variable ahead of the trailing agreement segment, while gid and placement-code travel as request
 * values.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.assembledPaths

internal class NXPGetUserConsentRequest(gid: String, guid: String, placementCode: String) :
    NXPUserConsentRequestBase() {
    override var requestValues: Map<String, Any> = mapOf(
        "gid" to gid,
        "placement-code" to placementCode
    )

    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.GET

    override val pathVariable: List<Pair<String, String>> = listOf(
        Pair("guid", guid)
    )

    override val path: String = "/user-meta/consent-popup/${assembledPaths()}/agreement"
}
