/*
 * Sends the gid and media type to the prepare path. It differs from the commit request in one way:
 * it overrides headers with the base headers passed through updateAuthToken.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.screenshot.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestBase
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * NXPScreenshotPrepareRequest
 *
 * **주요 역할**
 * - 스크린샷 업로드 준비 요청(gid/미디어 타입)을 서버에 전달한다.
 **/
@ExcludeFromDocs
class NXPScreenshotPrepareRequest(
    gid: String,
    mediaType: String
) : NXPSdkApiRequestBase() {
    override var authRequestCredential: NXPAuthRequestCredential = NXToySessionManager.getInstance().authRequestCredential

    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<String, Any>>? = null
    override val path: String
        get() = "/user-meta/screenshots/sdk/prepare"

    /**
     * Evaluated once, in declaration order, after authRequestCredential above is set. A base
     * getter that reads it therefore sees the session value.
     */
    override val headers: Map<String, Any> = super.headers.updateAuthToken().toMutableMap()

    override val requestValues: Map<String, Any> = mapOf(
        "gid" to gid,
        "media_type" to mediaType
    )
}
