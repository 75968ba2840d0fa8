package com.callalin.core_ktx.service.games

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestBase
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * Request object for retrieving all cloud save metadata entries for a specific user and service.
 *
 * This request targets the `/user-meta/cloud-save/meta/list` endpoint.
 *
 * @property gid Service GID used to filter cloud saves.
 * @property guid Identifier of the user whose saves are being queried.
 */
@ExcludeFromDocs
internal data class NXPCloudSaveListRequest(
    val gid: String,
    val guid: String,
) : NXPSdkApiRequestBase() {

    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET

    /**
     * Auth credential of the current session.
     */
    override var authRequestCredential: NXPAuthRequestCredential =
        NXToySessionManager.getInstance().authRequestCredential

    /**
     * Computed once when the request is built, so these headers reflect the base headers and
     * session state at that moment, not at send time.
     */
    override val headers: Map<String, Any> = super.headers.updateAuthToken().toMutableMap()

    /**
     * gid and guid travel as headers because the path is fixed and carries no variables. When
     * there is no session, guid is "0".
     */
    override val additionalHeaders: Map<String, Any> = mapOf(
            "gid" to gid,
            "guid" to guid
        )

    /**
     * Left empty on purpose: the list path has no placeholders to fill.
     */
    override val pathVariable: List<Pair<String, Any>> = listOf()

    override val path: String = "/user-meta/cloud-save/meta/list"
}
