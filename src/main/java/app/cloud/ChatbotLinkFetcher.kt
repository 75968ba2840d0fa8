/*
 * Validates a chatbot link through CloudApi and passes either the URL or the caught error to the
 * callback on the UI thread.
 */
package app.cloud

import io.lorralor.sharedmodule.Platform

suspend fun chatbotLinkFetcher(
    link: String,
    callback: (link: String?, error: Throwable?) -> (Unit),
) {
    try {
        val result = CloudApi.validateAndGetChatbotLink(link).url
        // Blank URLs become null, just like missing ones.
        val link = when {
            result == null -> null
            result.isBlank() -> null
            else -> result
        }
        Platform.runOnUiThread {
            callback(link, null)
        }
    } catch (error: Throwable) {
        CloudApi.printError(error)
        Platform.runOnUiThread {
            callback(null, error)
        }
    }
}
