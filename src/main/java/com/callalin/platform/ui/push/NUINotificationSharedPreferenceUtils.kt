package com.callalin.platform.ui.push

import android.content.Context

/**
 * Keeps the id of the next notification, so each push gets its own notification.
 */
object NUINotificationSharedPreferenceUtils {
    private const val PREFERENCE_NAME = "NPAccountNotificationPref"
    private const val KEY_NOTIFICATION_ID = "notificationId"

    /**
     * Returns a new notification id, one past the last one given.
     */
    @Synchronized
    fun getCurrentNotificationId(context: Context): Int {
        val prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        val id = prefs.getInt(KEY_NOTIFICATION_ID, 0) + 1
        prefs.edit().putInt(KEY_NOTIFICATION_ID, id).commit()
        return id
    }
}
