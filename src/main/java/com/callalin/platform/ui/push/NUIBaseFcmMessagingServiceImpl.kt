/*
 * Turns incoming FCM data messages into local notifications, or holds them back for later.
 * onMessageReceived copies the payload into a Bundle. Payloads carrying the sender key become an
 * NUINotificationMessage, and all others go to notifyOtherNotification. When a message opts into
 * activity detection and NUIUserActivityDetection reports a delay, saveRemotePush stores it and
 * schedules an alarm for NPUserActivityReceiver an hour later instead of notifying now. Otherwise
 * the five-argument notifyNotification uses foreground state and engine mode to choose between
 * delegating to fcmInterface and building the notification on an IO coroutine.
 */
package com.callalin.platform.ui.push

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.google.firebase.messaging.RemoteMessage
import com.callalin.core_ktx.core.utils.NXPApplicationUtil as NXApplicationUtil
import com.callalin.core_ktx.core.android.NXPEngine
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.utils.NXPDateUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.push.interfaces.FcmInterface
import com.callalin.platform.ui.push.model.NUIActivityDetectionLogInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage
import com.callalin.platform.ui.push.model.NUINotificationStyleInfo
import com.callalin.platform.ui.push.model.NUIPushInfo

import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kr.co.callalin.npaccount.push.NPUserActivityReceiver

import org.json.JSONException

class NUIBaseFcmMessagingServiceImpl : FcmInterface {

    companion object {
        /**
         * Set on every onMessageReceived call to the caller's intent, or to null when none is
         * passed, so it holds only the latest one.
         */
        var customPushIntent: Intent? = null
    }

    private val KEY_SENDER = "senderNPSN"
    /**
     * Chosen once on first use: the engine implementation when NXPEngine.isEngine, else the native
     * one, each given this instance. The three-argument notifyNotification, notify and onLocalPush
     * all forward to it.
     */
    private val fcmInterface: FcmInterface by lazy {
        if (NXPEngine.isEngine) {
            NUIFcmEngineImpl(this)
        } else {
            NUIFcmNativeImpl(this)
        }
    }

    fun notifyNotification(
        context: Context,
        message: NUINotificationMessage,
        bundle: Bundle,
        activityDetectionInfo: NUIActivityDetectionLogInfo,
        isRemotePush: Boolean
    ) {
        // Receipt is reported to NUIPush before any display decision, so it happens even when the
        // foreground branch below posts nothing.
        NUIPush.getInstance().onPushReceive(context, message, activityDetectionInfo)

        if (NXApplicationUtil.isRunningForeground(context)) {
            ToyLog.d(Push.PUSH, "Received message on foreground.")
            if (NXPEngine.isEngine) {
                ToyLog.d(Push.PUSH, "Engine received notification. message is $bundle")
                fcmInterface.notifyNotification(context, message, bundle)
                return
            }
            ToyLog.d(Push.PUSH, "Native App received notification.")
            // A native app in the foreground shows the message only when its foreground flag is
            // "1" or it is forced; otherwise nothing is posted.
            if ("1" == message.isForeground() || message.isForce()) {
                notifyNotification(context, message, bundle, isRemotePush)
            }
        } else {
            ToyLog.d(
                Push.PUSH,
                "Received notification on Background. messageData length : ${bundle.keySet().size}, messageData : $bundle"
            )
            // In the background every message is posted, with no flag check.
            notifyNotification(context, message, bundle, isRemotePush)
        }
    }

    @JvmOverloads
    fun onMessageReceived(
        context: Context,
        remoteMessage: RemoteMessage,
        customIntent: Intent? = null
    ) {
        ToyLog.dd("onMessageReceived: $remoteMessage")
        customPushIntent = customIntent?.also {
            // The extras class loader is set only on intents with an explicit component, so their
            // extras are unmarshalled with the app's class loader.
            if (it.component != null) it.setExtrasClassLoader(context.classLoader)
        }

        val messageData = Bundle()
        val remoteMessageData = remoteMessage.data
        // Each FCM data pair is copied as a string extra; the message id is added only when it is
        // non-empty.
        remoteMessageData.forEach { (k, v) -> messageData.putString(k, v) }
        remoteMessage.messageId?.let {
            if (it.isNotEmpty()) messageData.putString("google.message_id", it)
        }

        // Only payloads with the sender key are handled as this SDK's push; any other payload,
        // empty ones included, goes to notifyOtherNotification.
        if (!messageData.isEmpty() && messageData.containsKey(KEY_SENDER)) {
            val message = NUINotificationMessage.from(context, messageData)
            // The raw data map is kept as JSON, falling back to "{}" when serialization yields
            // null.
            message.originalJson = NXPJsonUtil.toJsonString(remoteMessageData) ?: "{}"

            // Short-circuiting means saveRemotePush runs only when activity detection is on and a
            // delay is due; if scheduling fails it returns false and the push is shown at once.
            if (message.useActivity == "1"
                && NUIUserActivityDetection().isPushDelay(context)
                && saveRemotePush(context, message, messageData)
            ) {
                return
            }

            notifyNotification(context, message, messageData, NUIActivityDetectionLogInfo(), true)
        } else {
            ToyLog.d(Push.PUSH, "Message bundle is empty")
            notifyOtherNotification(context, messageData, remoteMessageData)
        }
    }

    fun notifyNotification(
        context: Context,
        message: NUINotificationMessage,
        bundle: Bundle,
        isRemotePush: Boolean
    ) {
        // Building and posting run on an IO coroutine, so this returns before the notification
        // exists, and the unkept scope leaves no handle to cancel the job.
        CoroutineScope(Dispatchers.IO).launch {
            val builder = NUINotificationBuilder(context)
            // Banner-style messages get a ".banner" suffix, e.g. group "event" becomes
            // "event.banner", which keeps banners apart from the normal group; a null styleInfo
            // takes the first branch.
            if (message.styleInfo?.styleType != NUINotificationStyleInfo.StyleType.Banner) {
                builder.setGroup(message.group)
            } else {
                builder.setGroup(message.group + ".banner")
            }
            // The same id is passed to build and to notify, so the posted notification is the one
            // built with that id.
            val id = NUINotificationSharedPreferenceUtils.getCurrentNotificationId(context)
            val notification = builder.build(context, message, isRemotePush, id)

            NUINotificationManager.notify(
                context = context,
                notification = notification,
                id = id
            )
        }
    }

    override fun notifyNotification(
        context: Context,
        message: NUINotificationMessage,
        extra: Bundle
    ) {
        // Unlike the five-argument overload, this does no foreground check and skips
        // onPushReceive.
        fcmInterface.notifyNotification(context, message, extra)
    }

    private fun notifyOtherNotification(
        context: Context,
        remoteMessageBundle: Bundle,
        messageData: Map<String, String>
    ) {
        // Non-SDK payloads are handled only when the app metadata flag useTapjoyNoti is true;
        // otherwise they are dropped.
        if (NXApplicationUtil.getAppMetaDataTypeBoolean(context, "useTapjoyNoti")) {
            val messageJsonString = NXPJsonUtil.toJsonString(messageData)
            // In the foreground the raw data goes as JSON to Unity's NPAccount object; in the
            // background a notification is posted instead.
            if (NXApplicationUtil.isRunningForeground(context)) {
                NUIUnity.unitySendMessage(
                    "NPAccount",
                    "OnMessageReceived", messageJsonString
                )
            } else {
                // An empty body is filled from the message field, e.g. message "Hi" with no body
                // yields body "Hi".
                if (remoteMessageBundle.getString("body", "").isNullOrEmpty())
                    remoteMessageBundle.putString("body", remoteMessageBundle.getString("message", ""))

                notifyNotification(
                    context,
                    NUINotificationMessage.from(context, remoteMessageBundle),
                    remoteMessageBundle,
                    isRemotePush = true
                )
            }
        }
    }

    private fun saveRemotePush(
        context: Context,
        message: NUINotificationMessage,
        messageData: Bundle
    ): Boolean {
        // pushId is the current time as HHmmssSSS, e.g. "093015123", which gives request code
        // 93015123. Each push saved at a different millisecond gets its own id.
        val pushId = NXPDateUtil.getCurrentTimeFormat("HHmmssSSS")
        // The alarm time is one hour from now.
        val calendar = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 1) }

        val intent = Intent(context, NPUserActivityReceiver::class.java)
        intent.putExtra("pushId", pushId)

        // The request code equals the numeric pushId. Equal codes for this intent resolve to one
        // PendingIntent, and FLAG_UPDATE_CURRENT overwrites its pushId extra. FLAG_IMMUTABLE is
        // added from API 31, where a mutability flag must be given.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            pushId.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        return try {
            // PERRMISSION required API level 31 or higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                // Without exact-alarm permission the alarm is inexact, so it can fire later than
                // the hour.
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
            }

            val activityDetectionLog = NUIActivityDetectionLogInfo(
                isPush = true,
                sendTime = NXPDateUtil.changeHour(null, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0),
                previousActionInfo = NUIUserActivitySharedPreference(context).previousActionInfo
            )
            val pushInfo = NUIPushInfo(
                message,
                messageData.keySet().associateWith { messageData.getString(it) ?: "" },
                activityDetectionLog
            )

            ToyLog.d(Push.ACTIVITY_DETECTION_PUSH, "[$pushId] Saved push info : $activityDetectionLog")
            // The info is saved under pushId, the same key the alarm intent carries; returning
            // true tells onMessageReceived not to notify now.
            NUIUserActivitySharedPreference(context).savePushInfo(pushId, pushInfo)
            true
        } catch (e: Exception) {
            ToyLog.e(Push.ACTIVITY_DETECTION_PUSH, "Catch exception when registering an alarm. exception message is ${e.message}")
            false
        }
    }

    /**
     * Goes straight to the implementation, skipping onPushReceive and the foreground checks of
     * notifyNotification.
     */
    fun notify(context: Context, msg: NUINotificationMessage, extra: Bundle) {
        ToyLog.d(Push.PUSH, "Call Engine notifyNotification")
        fcmInterface.notifyNotification(context, msg, extra)
    }

    @Throws(JSONException::class)
    override fun onLocalPush(context: Context, bundle: Bundle, message: NUINotificationMessage) {
        // JSONException from the implementation is passed on to the caller.
        fcmInterface.onLocalPush(context, bundle, message)
    }

    fun onNewToken(context: Context, token: String) {
        ToyLog.dd("Notification.onNewToken, token:$token")
        val fcmUtilities = NUIFcmUtil()
        // The token is stored locally first, then registered with NUIPush.
        fcmUtilities.storeRegistrationToken(context, token)
        NUIPush.getInstance().registerPush(context, token, null)
    }
}
