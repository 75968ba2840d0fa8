/*
 * Builds a GET request for a consent popup's contents. The gid and placement code become path
 * segments. The request values carry guid, locale, a fixed os value and, when present, country.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.assembledPaths

internal class NXPGetConsentPopupRequest(
    gid: String,
    placementCode: String,
    guid: String,
    country: String?,
    locale: String
) : NXPUserConsentRequestBase() {
    override var requestValues: Map<String, Any> = mutableMapOf<String, Any>(
        "guid" to guid,
        "locale" to locale,
        "os" to "a"
    ).apply {
        // Country is added only when it is neither null nor empty, so a blank value leaves the key
        // out entirely.
        if (!country.isNullOrEmpty()) {
            put("country", country)
        }
    }

    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.GET

    override val pathVariable: List<Pair<String, String>> = listOf<Pair<String, String>>(
        Pair("gid", gid),
        Pair("placement-code", placementCode)
    )

    override val path: String = "/contents/consent-popup/${assembledPaths()}"

}
