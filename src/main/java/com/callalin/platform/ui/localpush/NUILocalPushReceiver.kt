/*
 * Receives the alarm broadcast for a scheduled local push and turns it into a notification
 * message. The push JSON from the intent extra is dropped from the schedule store by its pid. It
 * is then copied as strings into a Bundle and handed, with the message built from that Bundle, to
 * the messaging service's local push handling.
 */
package com.callalin.platform.ui.localpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.callalin.platform.ui.push.NUIBaseFcmMessagingServiceImpl
import com.callalin.platform.ui.push.model.NUINotificationMessage
import org.json.JSONObject

/**
 * Told by the alarm that a local push is due: hands it to the messaging service's local push path.
 */
class NUILocalPushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // An intent without the extra returns without doing anything.
        val notification = JSONObject(intent.getStringExtra(EXTRA_NOTIFICATION) ?: return)
        // Removes the pid from the same preferences NUINotification writes, so cancelAll no longer
        // finds a push that has already fired. commit writes synchronously.
        context.getSharedPreferences(NUINotification.PREFERENCE_NAME, Context.MODE_PRIVATE)
            .edit().remove(notification.optInt("pid").toString()).commit()
        val bundle = Bundle()
        // Each value is stored as its string form. For example, a pid of 7 becomes "7".
        notification.keys().forEach { bundle.putString(it, notification.get(it).toString()) }
        val message = NUINotificationMessage.from(context, bundle).also { it.originalJson = notification.toString() }
        NUIBaseFcmMessagingServiceImpl().onLocalPush(context, bundle, message)
    }

    companion object {
        internal const val EXTRA_NOTIFICATION = "notification"
    }
}
