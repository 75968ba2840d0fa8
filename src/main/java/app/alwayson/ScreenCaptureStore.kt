package app.alwayson

import app.cloud.CloudClient
import kotlinx.coroutines.launch

/**
 * The last minute of screenshots (one a second, JPEG): a screen-capture command sends those of
 * its window to the server.
 */
object ScreenCaptureStore {
    private val uploader = AlwaysOnDataUploader(
        60,
        "/screenCapture/uploadUrls",
        "/screenCapture/uploadComplete",
        ".jpg",
        { it },
        { (it as ByteArray).size },
    )

    fun add(screenshot: ByteArray?) = uploader.add(screenshot)

    fun clear() = uploader.clear()

    /**
     * Uploads the screenshots of the last [durationMillis] under the command [commandId].
     */
    fun send(commandId: String, durationMillis: Long) {
        CloudClient.scope.launch { uploader.send(commandId, durationMillis) }
    }
}
