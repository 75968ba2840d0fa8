/*
 * Wraps the network calls for a screenshot upload: prepare sends gid and the media type to the SDK
 * API, uploadToPresignedUrl sends the image bytes to a given URL, and commit reports the
 * screenshot id, image URL and upload info. The class holds no state, so the caller carries values
 * between calls and chooses their order.
 */
package com.callalin.core_ktx.support

import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.screenshot.request.NXPScreenshotCommitRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.screenshot.request.NXPScreenshotPrepareRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.screenshot.response.NXPScreenshotCommitResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.screenshot.response.NXPScreenshotPrepareResponse
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.support.model.NXPUploadScreenshotInfo

@ExcludeFromDocs
internal class NXPScreenshot {

    suspend fun prepare(gid: String, mediaType: String): Result<NXPScreenshotPrepareResponse>{
        // A fresh request manager is built for each call, so nothing is shared between prepare and
        // commit.
        val requestManager: NXPSdkApiRequestManager = NXPSdkApiRequestManager()
        return requestManager.execute(
            NXPScreenshotPrepareRequest(gid, mediaType),
            NXPScreenshotPrepareResponse::class.java
        )
    }

    suspend fun commit(
        gid: String,
        userId: String,
        platformType: String,
        screenshotId: String,
        imageUrl: String,
        info: NXPUploadScreenshotInfo
    ): Result<NXPScreenshotCommitResponse>{
        val requestManager = NXPSdkApiRequestManager()
        return requestManager.execute(
            NXPScreenshotCommitRequest(
                gid,
                userId,
                platformType,
                screenshotId,
                imageUrl,
                info
            ),
            NXPScreenshotCommitResponse::class.java
        )
    }

    suspend fun uploadToPresignedUrl(presignedUrl: String, imageData: ByteArray, mediaType : String): Result<Unit> {
        // The map discards the upload's success value, leaving only success or the failure.
        return NXPNetworkManager.uploadData(presignedUrl, imageData, mediaType).map { }
    }
}
