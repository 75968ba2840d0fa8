/*
 * Gson model for the commit reply, with the payload nested under result.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.screenshot.response

import com.google.gson.annotations.SerializedName
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiResponseBase
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * NXPScreenshotCommitResponse
 *
 * **주요 역할**
 * - 스크린샷 업로드 결과 응답을 전달한다.
 **/
@ExcludeFromDocs
data class NXPScreenshotCommitResponse(
    val result: ResultSet
) : NXPSdkApiResponseBase() {
    /**
     * Every field defaults to null, so a key missing from the reply leaves that field null.
     */
    data class ResultSet(
        val gid: String?=null,
        @SerializedName("user_id")
        val userId: String?=null,
        @SerializedName("screenshot_id")
        val screenshotId: String?=null
    )
}
