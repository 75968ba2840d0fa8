/*
 * Robolectric tests drive the push layer end to end through a fresh ExampleHost and ExamplePush
 * per test. A token enters through the messaging service's onNewToken, and messages go in through
 * its onMessageReceived. Results are read from Robolectric shadows of NotificationManager and
 * AlarmManager and from the host's server push records. setUp marks the device non-interactive
 * before every test, and tearDown closes the host. The tests that register a token sign in as
 * "1001" first, and the server's pushTokens map is then read by that id.
 */
package kr.co.callalin.npaccount.push

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.PowerManager
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.push.NUIBaseFcmMessagingServiceImpl
import com.callalin.platform.ui.push.NUIFcmEngineImpl
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.push.NUIPush
import com.callalin.platform.ui.push.NUIPushErrorCode
import com.callalin.platform.ui.push.NUIUnity
import com.callalin.platform.ui.push.model.NUINotificationMessage
import com.google.firebase.messaging.RemoteMessage
import example.ExampleHost
import example.ExamplePush
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NPPushTest {
    private lateinit var host: ExampleHost
    private lateinit var push: ExamplePush
    private val context: Context get() = host.activity.applicationContext
    /**
     * Each access asks the shadow NotificationManager again, so a waitUntil condition that uses it
     * sees notifications posted after the wait began.
     */
    private val notifications: List<Notification>
        get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Before
    fun setUp() {
        host = ExampleHost()
        // The listener given to ExamplePush ignores both of its arguments, because these tests
        // read results from the host and the shadows instead.
        push = ExamplePush(host) { _, _ -> }
        // The app is in the background: the screen is off.
        shadowOf(context.getSystemService(Context.POWER_SERVICE) as PowerManager).setIsInteractive(false)
    }

    @After
    fun tearDown() = host.close()

    /**
     * Builds a data-only message whose data always starts with senderNPSN "1". A pair passed with
     * the same key replaces that value, since mapOf keeps the last value for a duplicate key.
     */
    private fun message(vararg data: Pair<String, String>) =
        RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("m-1").setData(mapOf("senderNPSN" to "1", *data)).build()

    @Test
    fun registeredTokenGetsPushesPostedAsNotifications() {
        push.signIn("1001")
        push.service.onNewToken("token-1")
        // await hands the callback's result back to the test, and the !! fails the test if await
        // returns null.
        val registered = host.await<NXToyResult> { done -> host.account.registerPush { done(it) } }!!

        push.service.onMessageReceived(message("title" to "Gift", "body" to "Open your mailbox"))
        // The notification and the server acknowledgement arrive asynchronously, so the test waits
        // for both before asserting. The acknowledgement echoes the title inside its "message"
        // object.
        host.waitUntil { notifications.isNotEmpty() && host.server.push.acks.isNotEmpty() }

        assertEquals(0, registered.errorCode)
        assertEquals("token-1", host.server.push.pushTokens["1001"])
        assertEquals("Gift", notifications.single().extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Gift", host.server.push.acks.single().getJSONObject("message").getString("title"))
    }

    @Test
    fun unregisteringBeforeRegisteringIsRefused() {
        push.signIn("1001")

        val result = host.await<NXToyResult> { done -> host.account.unregisterPush { done(it) } }!!

        assertEquals(NUIPushErrorCode.NotRegisteredNpsn.value, result.errorCode)
    }

    @Test
    fun pushPoliciesAreKeptOnlyForAUserWithARegisteredToken() {
        push.signIn("1001")
        val pushLayer = NUIPush.getInstance()
        // With no token registered yet, getPolicy must report an error, so done takes the error,
        // and the !! fails the test if none was given.
        val unregistered = host.await<NUIError> { done -> pushLayer.getPolicy(context) { error, _ -> done(error!!) } }!!
        push.service.onNewToken("token-1")
        // The token reaches the server in the background, so setPolicy runs only after the server
        // holds it.
        host.waitUntil { host.server.push.pushTokens.isNotEmpty() }

        // setPolicy reports an NUIError even when it succeeds, so code 0 is the success checked
        // below.
        val set = host.await<NUIError> { done -> pushLayer.setPolicy(context, NPPushPolicies().apply { setEnableNightPolicy(true) }) { done(it) } }!!
        val read = host.await<NPPushPolicies> { done -> pushLayer.getPolicy(context) { _, policies -> done(policies!!) } }!!

        assertEquals(NUIPushErrorCode.NotRegisteredNpsn.value, unregistered.code)
        assertEquals(0, set.code)
        assertEquals(true, read.nightPolicy?.enable)
    }

    @Test
    fun pushIsHeldWhileTheUserMovesAndPostedWhenItsAlarmFires() {
        shadowOf(host.activity.application).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        // Sets the three activity-detection flags in the preferences that a useActivity message is
        // checked against, so detection counts as enabled, requested and granted.
        context.getSharedPreferences("NPAccountUserActivityPref", Context.MODE_PRIVATE).edit()
            .putBoolean("enableActivityDetection", true)
            .putBoolean("requestActivityDetectionResult", true)
            .putBoolean("grantedActivityDetection", true).commit()

        push.service.onMessageReceived(message("title" to "Raid", "useActivity" to "1"))
        // waitUntil is given a bound of 1 here and is expected to run out, so an empty list
        // afterwards shows that the message was held.
        host.waitUntil(1) { notifications.isNotEmpty() }
        val heldWhileMoving = notifications.isEmpty()
        // single() requires that exactly one alarm was scheduled, and sending its PendingIntent
        // acts as the alarm firing.
        val alarm = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single()
        alarm.operation!!.send()
        host.waitUntil { notifications.isNotEmpty() }

        assertTrue(heldWhileMoving)
        assertEquals("Raid", notifications.single().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun engineIsForwardedThePushInsteadOfAPostedNotification() {
        // NUIUnity.sent is shared static state, so it is cleared to keep earlier tests' entries
        // out of the single() check.
        NUIUnity.sent.clear()
        val bundle = Bundle().apply { putString("senderNPSN", "1"); putString("title", "Quest") }
        // originalJson carries extension as an escaped JSON string, and the assertion below reads
        // it as a nested object with stage 3, so the forwarded payload holds it parsed.
        val message = NUINotificationMessage.from(context, bundle).also { it.originalJson = """{"title":"Quest","extension":"{\"stage\":3}"}""" }

        NUIFcmEngineImpl(NUIBaseFcmMessagingServiceImpl()).notifyNotification(context, message, bundle)
        host.waitUntil(1) { notifications.isNotEmpty() }

        // Each sent entry is a game object, a method name and a JSON payload, and exactly one must
        // have been sent.
        val (gameObject, method, json) = NUIUnity.sent.single()
        assertEquals("NPAccount" to "OnReceiveNotification", gameObject to method)
        assertEquals(3, org.json.JSONObject(json!!).getJSONObject("extension").getInt("stage"))
        assertTrue(notifications.isEmpty())
    }
}
