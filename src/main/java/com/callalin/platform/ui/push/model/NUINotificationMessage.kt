package com.callalin.platform.ui.push.model

import android.content.Context
import android.os.Bundle
import org.json.JSONObject

/**
 * A push as the platform sends it (the data of an FCM message, or a local push's values): its
 * texts, and how it is shown. [originalJson] is the payload as it arrived.
 */
data class NUINotificationMessage(
    val pushId: String = "",
    val title: String = "",
    val body: String = "",
    val group: String = "",
    val useActivity: String = "",
    val extension: String = "",
    val styleInfo: NUINotificationStyleInfo? = null,
    private val isForeground: String? = null,
    private val force: String? = null,
) {
    var originalJson: String = "{}"

    /**
     * "1" when the push is also shown while the app is in the foreground.
     */
    fun isForeground(): String? = isForeground

    /**
     * A forced push is shown whatever the app's state.
     */
    fun isForce(): Boolean = force == "1"

    companion object {
        /**
         * Reads a push's values; a push without a title is titled with the app's name.
         */
        fun from(context: Context, bundle: Bundle) = NUINotificationMessage(
            pushId = bundle.getString("pushId").orEmpty(),
            title = bundle.getString("title").takeUnless { it.isNullOrEmpty() }
                ?: context.applicationInfo.loadLabel(context.packageManager).toString(),
            body = bundle.getString("body").orEmpty(),
            group = bundle.getString("group").orEmpty(),
            useActivity = bundle.getString("useActivity").orEmpty(),
            extension = bundle.getString("extension").orEmpty(),
            styleInfo = NUINotificationStyleInfo.from(bundle.getString("style")),
            isForeground = bundle.getString("isForeground"),
            force = bundle.getString("force"),
        )
    }
}

/**
 * The push as the engine is sent it, its extension as a JSON object.
 */
fun NUINotificationMessage.toJsonForEngine(): JSONObject = JSONObject().apply {
    put("pushId", pushId)
    put("title", title)
    put("body", body)
    put("group", group)
    put("extension", if (extension.isEmpty()) JSONObject() else JSONObject(extension))
}
