/*
 * Gson model for the prepare reply: a presigned URL plus the identifiers returned with it, nested
 * under result.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.screenshot.response

import com.google.gson.annotations.SerializedName
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiResponseBase
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * NXPScreenshotPrepareResponse
 *
 * **주요 역할**
 * - prepare 응답 데이터를 전달한다. (업로드 URL/스크린샷 ID/이미지 URL/사용자 ID/플랫폼 타입)
 **/
@ExcludeFromDocs
data class NXPScreenshotPrepareResponse(
    val result: ResultSet
) : NXPSdkApiResponseBase() {
    /**
     * Gson fills these by reflection and does not check Kotlin nullability, so an absent key
     * leaves null behind a non-null type until it is read.
     */
    data class ResultSet(
        @SerializedName("presigned_url")
        val presignedUrl: String,
        @SerializedName("screenshot_id")
        val screenshotId: String,
        @SerializedName("image_url")
        val imageUrl: String,
        @SerializedName("user_id")
        val userId: String,
        @SerializedName("platform_type")
        val platformType: String
    )
}
