package com.callalin.platform.ui.push

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.platform.ui.push.model.NUINotificationMessage

/**
 * Builds the system notification of a push: on the service's default channel, with the
 * configured icon and colour, opening the app (or the game's custom push intent) when tapped.
 */
class NUINotificationBuilder(context: Context) {
    private var group: String = ""

    fun setGroup(group: String) {
        this.group = group
    }

    fun build(context: Context, message: NUINotificationMessage, isRemotePush: Boolean, id: Int): Notification {
        val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
        val channelId = NUIFcmUtil.getDefaultChannelId()
        NUIFcmUtil.createNotificationChannel(context, channelId, appName, null)

        val intent = (NUIBaseFcmMessagingServiceImpl.customPushIntent?.let { Intent(it) }
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent().setPackage(context.packageName))
            .putExtra("pushId", message.pushId)
            .putExtra("isRemotePush", isRemotePush)
        val contentIntent = PendingIntent.getActivity(
            context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val config = NXPApplicationConfigManager.getInstance()
        val icon = config.notificationIconResource.takeIf { it != 0 }
            ?: context.applicationInfo.icon.takeIf { it != 0 }
            ?: android.R.drawable.ic_dialog_info

        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(icon)
            .setColor(config.notificationColor)
            .setContentTitle(message.title)
            .setContentText(message.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message.body))
            .setGroup(group.ifEmpty { null })
            .setAutoCancel(true)
            .setContentIntent(contentIntent)
            .build()
    }
}
