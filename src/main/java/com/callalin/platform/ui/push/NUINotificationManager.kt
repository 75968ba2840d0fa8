package com.callalin.platform.ui.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context

/**
 * Posts a push's notification to the system under its id.
 */
object NUINotificationManager {
    fun notify(context: Context, notification: Notification, id: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(id, notification)
    }
}
