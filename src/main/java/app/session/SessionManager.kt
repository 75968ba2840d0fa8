/*
 * Keeps a session id and its start and end times in seconds, each read and written through
 * PrefsStore by the delegate classes below. init starts a new session and a repeating ping timer;
 * onBackground records the end time and stops the timer; onForeground restarts the timer and, for
 * a user who is logged in or has SDK auth, renews the id after more than ten idle minutes.
 */
package app.session

import app.cloud.KmmRemoteAppTestNetwork
import app.cloud.SdkConfig
import app.cloud.SurveyManager
import app.util.ScreenNameHelper
import java.util.Date
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object SessionManager {
    /**
     * The default is generated once, when the object initialises, and is passed to PrefsStore on
     * every read.
     */
    private val sessionIdPref = StringPreference("SESSION_ID", ScreenNameHelper.generateRandomString(12))
    private val sessionStartTimePref = StartTimePreference("SESSION_START_TIME", nowSeconds())
    private val sessionEndTimePref = EndTimePreference("SESSION_END_TIME", nowSeconds())

    var sessionId: String by sessionIdPref
        private set

    private var sessionStartTime: Long by sessionStartTimePref

    private var sessionEndTime: Long by sessionEndTimePref

    // Current time in seconds since the epoch
    private fun nowSeconds(): Long = Date().time / 1000

    /**
     * Example: a session started at 1000 sends no ping at 1059 (59 seconds) and sends one at 1060
     * (60 seconds).
     */
    internal fun pingIfNeeded() {
        if (!SurveyManager.isLoggedIn) {
            return
        }

        if (nowSeconds() - sessionStartTime >= 60) {
            KmmRemoteAppTestNetwork.callPing(sessionId)
        }
    }

    private fun startPingTimer() {
        // The first run comes after 60000 ms and then every 60000 ms; runTimer ignores the call
        // while a PING_TIMER job is live, so timers don't stack.
        TimerManager.runTimer("PING_TIMER", 60000L, 60000) {
            pingIfNeeded()
        }
    }

    fun init() {
        sessionId = ScreenNameHelper.generateRandomString(12)
        sessionStartTime = nowSeconds()
        sessionEndTime = nowSeconds()

        startPingTimer()
    }

    /**
     * Example: with an end time of 2000, a check at 2600 gives 600, which is not expired; a check
     * at 2601 is expired.
     */
    fun isSessionTimeExpired(): Boolean = nowSeconds() - sessionEndTime > 600

    fun onBackground() {
        sessionEndTime = nowSeconds()

        TimerManager.cancelTimer("PING_TIMER")

        // The timer is cancelled, but this direct call still sends one last ping if it is due.
        pingIfNeeded()
    }

    fun onForeground() {
        startPingTimer()

        if (!SurveyManager.isLoggedIn && !SdkConfig.hasAuth()) return

        // One timestamp is used for both fields, so a renewed session starts and ends at the same
        // second.
        val nowSeconds = nowSeconds()

        if (isSessionTimeExpired()) {
            sessionId = ScreenNameHelper.generateRandomString(12)
            sessionStartTime = nowSeconds
        }

        sessionEndTime = nowSeconds
    }

    fun updateEndTime() {
        sessionEndTime = nowSeconds()
    }
}

internal class StringPreference(private val key: String, private val defaultValue: String) :
    ReadWriteProperty<Any, String> {
    override fun getValue(thisRef: Any, property: KProperty<*>): String = PrefsStore.get(key, defaultValue) as String

    override fun setValue(thisRef: Any, property: KProperty<*>, value: String) =
        PrefsStore.put(key, value)
}

internal class StartTimePreference(private val key: String, private val defaultValue: Long) :
    ReadWriteProperty<Any, Long> {
    override fun getValue(thisRef: Any, property: KProperty<*>): Long = PrefsStore.get(key, defaultValue)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) =
        PrefsStore.put(key, value)
}

internal class EndTimePreference(private val key: String, private val defaultValue: Long) :
    ReadWriteProperty<Any, Long> {
    override fun getValue(thisRef: Any, property: KProperty<*>): Long = PrefsStore.get(key, defaultValue)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) =
        PrefsStore.put(key, value)
}
