/*
 * WorkManager worker that posts a Wi-Fi-connected notification with the pushMessage input, but
 * only while the app is in the background and the local hour is outside 22:00–07:59. Every run
 * logs, under RegisterForWiFiConnectedNotification, whether the app was in the background and
 * whether a push was sent, then reports success.
 */
package com.callalin.platform.ui.obd.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.callalin.core_ktx.core.utils.NXPApplicationUtil as NXApplicationUtil
import com.callalin.platform.ui.obd.NUIObd
import com.callalin.platform.ui.obd.log.NUIObdPlexLog
import java.util.Calendar

internal class NUIObdDispatchLocalPushWorker(applicationContext: Context, params: WorkerParameters) : Worker(applicationContext, params) {
    private val CHANNEL_ID: String = "connected_notification_channel"
    private val CHANNEL_NAME: String = "Download on Wi-Fi – Push"
    /**
     * A fixed id means a newer notification replaces one still shown.
     */
    private val NOTIFICATION_ID: Int = 18323

    override fun doWork(): Result {
        val message = inputData.getString("pushMessage")
        dispatchLocalPush(message.orEmpty())
        // Success is returned even when nothing is posted, so WorkManager does not retry.
        return Result.success()
    }

    private fun dispatchLocalPush(pushMessage: String) {
        // Logged flags: (false, false) in foreground, (true, false) in quiet time, (true, true)
        // after posting.
        val sendResult: (Boolean, Boolean) -> Unit = { isBackground, sendLocalPush ->
            NUIObd.functionResultPlexLog(NUIObdPlexLog.PlexLogFunction.RegisterForWiFiConnectedNotification) { plexLog ->
                plexLog.put("is_background", isBackground)
                plexLog.put("send_local_push", sendLocalPush)
            }
        }

        if (NXApplicationUtil.isRunningForeground(applicationContext)) {
            sendResult(false, false)
            return
        }

        if (isInQuietTime()) {
            sendResult(true, false)
            return
        }

        val systemNotificationService = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only when missing, since Android keeps its first importance.
        if (systemNotificationService.getNotificationChannel(CHANNEL_ID) == null) {
            val notificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH).apply {
                enableLights(false)
            }
            systemNotificationService.createNotificationChannel(notificationChannel)
        }

        val nUIObdNotify = NUIObdNotify()
        val wifiConnectedNotification =
            nUIObdNotify.getWifiConnectedNotification(applicationContext, CHANNEL_ID, pushMessage)
        systemNotificationService.notify(NOTIFICATION_ID, wifiConnectedNotification)

        sendResult(true, true)
    }

    private fun isInQuietTime(): Boolean {
        // 22:00 ~ 07:59 야간 시간대
        val now = Calendar.getInstance()
        val hour = now.get(Calendar.HOUR_OF_DAY)
        // Example: hours 23 and 5 are quiet, while 8 and 21 are not; the hour comes from the
        // default time zone.
        return hour in 22..23 || hour in 0..7
    }
}
