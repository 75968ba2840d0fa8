/*
 * Builds the commit call for one screenshot at a fixed path. All ten body values are copied into
 * an immutable map when the object is constructed. The credential is also read from the session
 * once at that point, so the request reflects the state at construction time.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.screenshot.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestBase
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.support.model.NXPUploadScreenshotInfo

/**
 * NXPScreenshotCommitRequest
 *
 * **주요 역할**
 * - 업로드한 스크린샷의 커밋 정보(ID/이미지 URL/미디어 타입/세트 정보)를 서버에 전달한다.
 **/
@ExcludeFromDocs
class NXPScreenshotCommitRequest(
    gid: String,
    userId: String,
    platformType: String,
    screenshotId: String,
    imageUrl: String,
    info: NXPUploadScreenshotInfo
) : NXPSdkApiRequestBase() {
    /**
     * Taken from the NXToySessionManager singleton during construction; a later session change
     * reaches this request only if the var is reassigned.
     */
    override var authRequestCredential: NXPAuthRequestCredential = NXToySessionManager.getInstance().authRequestCredential

    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<String, Any>>? = null
    /**
     * A getter that always returns the same literal, with no path variables.
     */
    override val path: String
        get() = "/user-meta/screenshots/sdk/commit"
    /**
     * Server keys are snake_case and some differ from the Kotlin names: media_type comes from
     * info.mimeType and set_id from info.id.
     */
    override val requestValues: Map<String, Any> = mapOf(
        "gid" to gid,
        "user_id" to userId,
        "platform_type" to platformType,
        "screenshot_id" to screenshotId,
        "image_url" to imageUrl,
        "media_type" to info.mimeType,
        "set_id" to info.id,
        "set_title" to info.title,
        "situation" to info.situation,
        "location" to info.location
    )
}
