package app.session

import activity.ActivityTracker
import android.content.Context

/**
 * The session's values, kept in the app's preferences so a session outlives the process.
 */
object PrefsStore {
    private val prefs
        get() = ActivityTracker.app?.getSharedPreferences("MTK_SESSION", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, defaultValue: T): T = when (defaultValue) {
        is Long -> prefs?.getLong(key, defaultValue) ?: defaultValue
        else -> prefs?.getString(key, defaultValue as String?) ?: defaultValue
    } as T

    fun put(key: String, value: Any) {
        prefs?.edit()?.apply {
            if (value is Long) putLong(key, value) else putString(key, value.toString())
        }?.apply()
    }
}
