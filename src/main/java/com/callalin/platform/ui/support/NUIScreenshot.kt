/*
 * Uploads a screenshot in three server steps (prepare, send the bytes to a presigned URL, then
 * commit) inside a coroutine, so the call returns at once and results come back through callbacks.
 * Before any network step, it rejects a missing session, a guest login and empty image data, each
 * with its own error code. The prepare response supplies the URL and identifiers the later steps
 * need, so the steps must run in this order.
 */
package com.callalin.platform.ui.support

import android.content.Context

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.support.NXPScreenshot
import com.callalin.core_ktx.support.model.NXPUploadScreenshotInfo
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.util.NUILocaleManager

import kotlinx.coroutines.launch

/**
 * Holds no state. Each call creates its own NXPScreenshot client.
 */
@ExcludeFromDocs
class NUIScreenshot {
    /**
     * Uploads the given image data.
     *
     * @param context The context used for localization.
     * @param imageData The byte array of the image to upload.
     * @param info The screenshot information sent with the upload.
     * @param onSuccess Success callback invoked when the upload completes.
     * @param onFailure Failure callback invoked when the upload fails.
     */
    fun uploadScreenshot(
        context: Context,
        imageData : ByteArray,
        info : NXPUploadScreenshotInfo,
        onSuccess : () -> Unit,
        onFailure: (Int, String, String) -> Unit
    ) {
        // The process lifecycle scope outlives individual screens. Its default dispatcher is the
        // main thread, so the callbacks run there.
        ProcessLifecycleOwner.get().lifecycleScope.launch {
            // Every reported failure goes through this helper, which logs the error and turns a
            // null text or detail into an empty string.
            fun handleError(error: NXPError) {
                ToyLog.dd("Upload screenshot failed: $error")
                onFailure(error.errorCode, error.errorText.orEmpty(), error.errorDetail.orEmpty())
            }

            // A null valid session stops the upload with TOYSERVER_AUTH_NOT_VALID before anything
            // is sent.
            val sessionInfo = NXToySessionManager.getInstance().validSession
            if (sessionInfo == null) {
                // The message is resolved through the locale-adjusted context and is used as both
                // text and detail.
                val localizedContext = NUILocaleManager.localizedContext(context)
                val message = localizedContext.getString(com.callalin.platform.ui.R.string.npres_get_userinfo_fail)
                handleError(
                    NXPError(
                        NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
                        message,
                        message
                    )
                )
                return@launch
            }

            // Guest logins are refused with a dedicated not-supported-account-type code.
            if (sessionInfo.type == NXToyLoginType.LoginTypeGuest.value) {
                val localizedContext = NUILocaleManager.localizedContext(context)
                val message = localizedContext.getString(com.callalin.platform.ui.R.string.npres_common_not_supported_account_type)
                handleError(
                    NXPError(
                        NXToyErrorCode.CODE_SCREENSHOT_NOT_SUPPORTED_ACCOUNT_TYPE.code,
                        message,
                        message,
                    )
                )
                return@launch
            }

            // Unlike the checks above, this one uses a fixed English message with an empty detail.
            if (imageData.isEmpty()) {
                ToyLog.d(DefaultCategory.COMMON, "Screenshot upload failed: imageData is empty.")
                handleError(
                    NXPError(
                        NXToyErrorCode.CODE_SCREENSHOT_INVALID_PARAMETER.code,
                        "Invalid image data.",
                        ""
                    )
                )
                return@launch
            }

            // The service id is passed as gid to both prepare and commit. The same mimeType goes
            // to prepare and to the upload.
            val serviceId = NXPApplicationConfigManager.getInstance().serviceId
            val screenshot = NXPScreenshot()
            val prepareResult = screenshot.prepare(
                gid = serviceId,
                mediaType = info.mimeType
            )

            prepareResult.exceptionOrNull()?.let { throwable ->
                handleError(throwable as NXPError)
                return@launch
            }

            // If prepare succeeded with a null value, the coroutine ends here and neither callback
            // is invoked.
            val prepareResponse = prepareResult.getOrNull() ?: return@launch
            // Only the presigned URL is used for the byte upload. The other four fields identify
            // the screenshot at commit.
            val presignedUrl = prepareResponse.result.presignedUrl
            val screenshotId = prepareResponse.result.screenshotId
            val imageUrl = prepareResponse.result.imageUrl
            val xUserId = prepareResponse.result.userId
            val xPlatformType = prepareResponse.result.platformType

            val uploadResult = screenshot.uploadToPresignedUrl(
                presignedUrl = presignedUrl,
                imageData = imageData,
                mediaType = info.mimeType
            )

            // Commit runs only after the bytes are uploaded. A failed upload skips it and reports
            // the upload error.
            if (uploadResult.isSuccess) {
                val commitResult = screenshot.commit(
                    gid = serviceId,
                    userId = xUserId,
                    platformType = xPlatformType,
                    screenshotId = screenshotId,
                    imageUrl = imageUrl,
                    info = info
                )

                // Both checks read the same Result, so exactly one of onSuccess or handleError
                // runs.
                if (commitResult.isSuccess) {
                    ToyLog.dd("Screenshot upload completed successfully.")
                    onSuccess()
                }
                commitResult.exceptionOrNull()?.let { throwable ->
                    handleError(throwable as NXPError)
                }
            } else {
                uploadResult.exceptionOrNull()?.let { throwable ->
                    handleError(throwable as NXPError)
                }
            }
        }
    }
}
