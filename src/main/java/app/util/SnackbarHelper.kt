/*
 * Shows errors and messages as Material snackbars on an Activity's content view. showErrorSnackBar
 * turns a Throwable into a message, optionally adds a retry action and reports the error, then
 * calls showSnackBar. showSnackBar picks the duration by environment and always adds an action
 * button.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import app.cloud.SdkConfig
import com.google.android.material.snackbar.Snackbar
import io.lorralor.sharedmodule.Platform
import enums.Environment

// Error
fun getString(context: Context?, key: String): String {
    // Gives an empty string when there is no context.
    return if (context != null) StringResources.get(context, key) else ""
}
fun Activity.showErrorSnackBar(error: Throwable?, reportIssue: Boolean, retryBlock: ((Unit) -> Unit)?) {
    error?.printStackTrace()
    val message = error?.let { with(ScreenNameHelper) { it.getDisplayMessage() } } ?: "No error message found."
    // Outside DEBUG, the two session-token messages are neither shown nor reported; in DEBUG every
    // error is shown.
    if (SdkConfig.environment == Environment.DEBUG || (message != "Invalid session token" && message != "Session token is expired.")) {
        if (retryBlock != null) {
            showSnackBar(message, StringResources.get(this, "common_text_retry"), retryBlock)
        } else {
            showSnackBar(message, null, null)
        }

        if (reportIssue) {
            // Only errors that were shown get reported.
            ScreenNameHelper.invokeFirebaseErrorCallback(error)
        }
    }
}

// Snackbar
fun Activity.showSnackBar(text: String?, actionText: String?, actionBlock: ((Unit) -> Unit)?) {
    val container: View = findViewById(android.R.id.content)
    val message = text ?: "NO MESSAGE"

    // DEBUG snackbars stay until dismissed; other environments use the long timed duration.
    val snackBar = if (SdkConfig.environment == Environment.DEBUG) {
        Snackbar.make(container, message, Snackbar.LENGTH_INDEFINITE)
    } else {
        Snackbar.make(container, message, Snackbar.LENGTH_LONG)
    }

    val textView = snackBar.view.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
    // set maximum display lines
    textView.maxLines = 5

    if (actionText != null && actionText.isNotBlank()) {
        // The caller's action runs through Platform.runOnUiThread. Without action text, an OK
        // button that only dismisses the bar is shown.
        snackBar.setAction(actionText) { Platform.runOnUiThread { actionBlock?.invoke(Unit) } }
    } else {
        snackBar.setAction(StringResources.ok(this)) { snackBar.dismiss() }
    }

    snackBar.show()
}
