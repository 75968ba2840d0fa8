package com.callalin.platform.ui.push.model

/**
 * What the push log tells of a push held for the user's activity: when it arrived ([sendTime]) and
 * was shown, and the activities before and after.
 */
data class NUIActivityDetectionLogInfo(
    val isPush: Boolean = false,
    val sendTime: String = "",
    var previousActionInfo: String? = null,
) {
    var notificationTime: String = ""
    var afterActionInfo: String? = null
    var pushTimeout: Boolean = false
}
