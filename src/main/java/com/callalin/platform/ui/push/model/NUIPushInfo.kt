package com.callalin.platform.ui.push.model

/**
 * A push held until the user's activity changes: its message, its payload and its log info.
 */
data class NUIPushInfo(
    val message: NUINotificationMessage,
    val bundleMap: Map<String, String>,
    val activityDetectionLogInfo: NUIActivityDetectionLogInfo,
)
