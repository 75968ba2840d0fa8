package example

import android.app.NotificationManager
import android.content.Context
import android.os.PowerManager
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.ui.localpush.NUINotification
import com.callalin.platform.ui.push.NUIDeviceNotificationStatus
import com.google.firebase.messaging.RemoteMessage
import kr.co.callalin.npaccount.push.NPFirebaseMessagingService
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The example's push jobs: the device's messaging service is given the token and the
 * messages as FCM would hand them over, and the notifications posted are printed.
 */
class ExamplePush(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {
    private val account = host.account
    private val context = host.activity.applicationContext
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** the messaging service, as FCM starts it */
    val service: NPFirebaseMessagingService by lazy { Robolectric.buildService(NPFirebaseMessagingService::class.java).create().get() }

    /**
     * Signs a user in on the stand-in server and sets the session, as the game's sign-in would.
     */
    fun signIn(npsn: String = "1001") {
        val token = host.server.issueToken(npsn)
        NXToySessionManager.getInstance().onUpdateUser(NXToySession(npsn, token, NXToyLoginType.LoginTypeNXCom.value))
    }

    /**
     * FCM hands the service a new token; the game then registers it.
     */
    fun register(job: String, token: String) {
        signIn()
        service.onNewToken(token)
        print(job, host.await<NXToyResult> { done -> account.registerPush { done(it) } })
        println("[push server] registered ${host.server.push.pushTokens}")
    }

    /**
     * A message given as its data's JSON reaches the service; with the screen off the app is in the
     * background.
     */
    fun deliver(job: String, data: String, screenOn: Boolean) {
        shadowOf(context.getSystemService(Context.POWER_SERVICE) as PowerManager).setIsInteractive(screenOn)
        val json = JSONObject(data)
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("m-${System.nanoTime()}")
            .setData(json.keys().asSequence().associateWith { json.get(it).toString() }).build()
        service.onMessageReceived(message)
        printNotifications(job)
        host.waitUntil(2) { host.server.push.acks.isNotEmpty() }
        host.server.push.acks.forEach { println("[push server] ack $it") }
    }

    /**
     * Schedules a local push as the engine bridge does, then lets its alarm go off in the
     * background.
     */
    fun localPush(job: String, json: String) {
        NUINotification().dispatch(host.activity, json)
        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager)
        print(job, "scheduled alarms: ${alarms.scheduledAlarms.size}")
        shadowOf(context.getSystemService(Context.POWER_SERVICE) as PowerManager).setIsInteractive(false)
        alarms.scheduledAlarms.forEach { it.operation?.send() }
        printNotifications(job)
    }

    fun printNotifications(job: String) {
        host.waitUntil(3) { shadowOf(notificationManager).allNotifications.isNotEmpty() }
        val posted = shadowOf(notificationManager).allNotifications
        if (posted.isEmpty()) print(job, "no notification posted")
        posted.forEach {
            print(job, "notification: title=${it.extras.getString("android.title")} text=${it.extras.getCharSequence("android.text")} channel=${it.channelId}")
        }
    }

    fun notificationStatus(job: String, enabled: Boolean) {
        shadowOf(notificationManager).setNotificationsEnabled(enabled)
        print(job, host.await<NUIDeviceNotificationStatus> { done -> account.getDeviceNotificationStatus(host.activity) { done(it) } })
    }
}
