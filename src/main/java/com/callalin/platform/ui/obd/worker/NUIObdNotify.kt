/*
 * Builds the notifications used during a download: a bare foreground one, and progress, result and
 * Wi‑Fi connected ones that carry a message. All of them start from getNotificationBuilder, which
 * sets the app name as title, a small icon and, when it can be drawn, the app icon as the large
 * icon. The ones that carry a message also get a PendingIntent that opens the app's launch intent
 * with an extras bundle describing the click as an obd local push.
 */
package com.callalin.platform.ui.obd.worker

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.callalin.core_ktx.core.utils.NXPApplicationUtil as NXApplicationUtil
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.obd.NUIObd
import com.callalin.platform.ui.push.NUINotificationIntentBuilder

@ExcludeFromDocs
internal class NUIObdNotify {

    /**
     * 노티에 사용될 앱의 아이콘을 가져온다.
     */
    private fun getApplicationIcon(applicationContext: Context): Bitmap? {
        // Any failure while loading or drawing the icon is logged and gives null, and the builder
        // then leaves out the large icon.
        return runCatching {
            applicationContext.packageManager.getApplicationIcon(applicationContext.packageName).let { drawable ->
                val resources = applicationContext.resources
                val width = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width)
                val height = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height)

                // A bitmap icon is scaled directly; any other drawable, such as an adaptive icon,
                // is drawn onto a new bitmap of the system large-icon size.
                when (drawable) {
                    is BitmapDrawable -> {
                        Bitmap.createScaledBitmap(drawable.bitmap, width, height, false)
                    }

                    else -> {
                        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                            Canvas(this).apply {
                                drawable.setBounds(0, 0, width, height)
                                drawable.draw(this)
                            }
                        }
                    }
                }
            }
        }.getOrElse {
            NUIObd.functionErrorPlexLog(error = it)
            null
        }
    }

    /**
     * 푸시 푸시와 동일하게 사용자가 알림 클릭시 동작할 PendingIntent 를 셋팅한다.
     */
    private fun getLaunchPendingIntent(applicationContext: Context, message: String): PendingIntent? {
        // Gives null when no launching intent is available, and the caller then sets no content
        // intent. The base intent is copied before the extras are added.
        return NUINotificationIntentBuilder().getLaunchingIntent(applicationContext)?.let { baseIntent ->
            val intent = Intent(baseIntent).apply {
                val eventNotifyValues = Bundle().apply {
                    putString("pushsourcetype", "obd")
                    putString("body", message)
                    putString("subject", NXApplicationUtil.getApplicationName(applicationContext))
                }
                putExtra("obd_local_push_click_event_extra", eventNotifyValues)
            }

            // The request code is the same on every call, so with FLAG_UPDATE_CURRENT each call
            // reuses one PendingIntent and its extras are replaced by those of the latest call.
            val intentRequestCode = 18324

            PendingIntent.getActivity(
                applicationContext,
                intentRequestCode,
                intent,
                when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    true -> PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    else -> PendingIntent.FLAG_UPDATE_CURRENT
                },
            )
        }
    }

    /**
     * Notification 구현을 위한 builder 를 반환 한다.
     */
    private fun getNotificationBuilder(
        applicationContext: Context,
        channelId: String,
        smallIcon: Int = android.R.drawable.stat_sys_download_done,
    ): NotificationCompat.Builder {
        // The default small icon is the "download done" icon; getProgressNotification passes the
        // "downloading" icon instead.
        return NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(NXApplicationUtil.getApplicationName(applicationContext))
            .setSmallIcon(smallIcon)
            .apply {
                getApplicationIcon(applicationContext)?.let {
                    setLargeIcon(it)
                }
            }
    }

    /**
     * 다운로드 결과(성공/실패) Notification 객체를 반환 한다.
     */
    fun getDownloadResultNotification(
        applicationContext: Context,
        channelId: String,
        pushMessage: String,
    ): Notification {
        val notificationBuilder = getNotificationBuilder(applicationContext, channelId).apply {
            setAutoCancel(true) // 클릭 시 자동으로 노티피케이션 지워지도록
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) // 노티피케이션 등장하면서 소리나게하기
            if (pushMessage.isNotEmpty()) {
                setContentText(pushMessage)
            }
            // 푸시 푸시와 동일하게 사용자가 알림 클릭시 동작할 PendingIntent 를 셋팅한다.
            getLaunchPendingIntent(applicationContext, pushMessage)?.let {
                setContentIntent(it)
            }
        }
        return notificationBuilder.build()
    }

    /**
     * 다운로드 진행 상태 Notification 객체를 반환 한다.
     */
    fun getForegroundNotification(applicationContext: Context, channelId: String): Notification {
        // Has only title and icons: no text, no progress and no click intent.
        return getNotificationBuilder(applicationContext, channelId).build()
    }

    /**
     * 다운로드 진행 상태 Notification 객체를 반환 한다.
     */
    fun getProgressNotification(
        applicationContext: Context,
        channelId: String,
        pushMessage: String,
        progress: Int,
        max: Int,
    ): Notification {
        val notificationBuilder = getNotificationBuilder(applicationContext, channelId, android.R.drawable.stat_sys_download).apply {
            // Determinate bar: with max 100 and progress 40 it shows 40 percent.
            setProgress(max, progress, false)

            if (pushMessage.isNotEmpty()) {
                setContentText(pushMessage)
            }
            // 푸시 푸시와 동일하게 사용자가 알림 클릭시 동작할 PendingIntent 를 셋팅한다.
            getLaunchPendingIntent(applicationContext, pushMessage)?.let {
                setContentIntent(it)
            }
        }
        return notificationBuilder.build()
    }

    /**
     * `Wi‑Fi 연결됨` Notification 객체를 반환 한다.
     */
    fun getWifiConnectedNotification(
        applicationContext: Context,
        channelId: String,
        pushMessage: String,
    ): Notification {
        val notificationBuilder = getNotificationBuilder(applicationContext, channelId).apply {
            if (pushMessage.isNotEmpty()) {
                setContentText(pushMessage)
                // Expanded style, so a long message is shown in full rather than cut to one line.
                setStyle(NotificationCompat.BigTextStyle().bigText(pushMessage))
            }
            // Used on devices before Android 8; from Android 8 on, the channel's importance
            // decides instead.
            priority = NotificationCompat.PRIORITY_HIGH
            setAutoCancel(true)
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

            // 푸시 푸시와 동일하게 사용자가 알림 클릭시 동작할 PendingIntent 를 셋팅한다.
            getLaunchPendingIntent(applicationContext, pushMessage)?.let {
                setContentIntent(it)
            }
        }
        return notificationBuilder.build()
    }
}
