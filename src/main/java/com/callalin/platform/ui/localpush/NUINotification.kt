/*
 * Schedules and cancels local pushes through AlarmManager, keyed by each push's pid. dispatch
 * parses the JSON and can Base64-decode its string values. It then sets an alarm for afterSec
 * seconds from now and records the JSON under the pid in shared preferences. When the alarm fires,
 * NUILocalPushReceiver gets it and removes that record. cancel finds the alarm by rebuilding the
 * same PendingIntent, and cancelAll walks the recorded pids.
 */
package com.callalin.platform.ui.localpush

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.utils.NXPStringUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * Local pushes: the game schedules a notification by its JSON ({"pid": id, "title", "body",
 * "afterSec": seconds from now, and any other push value}); an alarm hands it to
 * [NUILocalPushReceiver] when it is due.
 */
class NUINotification {

    /**
     * The pid is the request code, so each pid has its own PendingIntent. A second dispatch with
     * the same pid replaces the first, and FLAG_UPDATE_CURRENT swaps in the new extra. Extras are
     * ignored when PendingIntents are matched, so cancel can pass null json and still hit the same
     * alarm.
     */
    private fun pendingIntent(context: Context, pid: Int, json: String?): PendingIntent {
        val intent = Intent(context, NUILocalPushReceiver::class.java)
        if (json != null) intent.putExtra(NUILocalPushReceiver.EXTRA_NOTIFICATION, json)
        return PendingIntent.getBroadcast(context, pid, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun scheduledIds(context: Context) =
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    /**
     * Schedules the local push of [notificationJson]; with [isBase64EncodedValues] its text values
     * come Base64-encoded.
     */
    @JvmOverloads
    fun dispatch(activity: Activity, notificationJson: String, isBase64EncodedValues: Boolean = false) {
        val notification = JSONObject(notificationJson)
        if (isBase64EncodedValues) {
            // The keys are copied into a list first because put changes the object during the
            // loop. Only String values are decoded, and non-string values such as a numeric pid
            // stay as they are.
            notification.keys().asSequence().toList().forEach { key ->
                (notification.get(key) as? String)?.let { notification.put(key, NXPStringUtil.base64DecodeStr(it)) }
            }
        }
        // A missing pid or afterSec reads as 0. For example, afterSec 60 sets the trigger 60000 ms
        // after now, while a missing afterSec gives a trigger time of now.
        val pid = notification.optInt("pid")
        val triggerAt = System.currentTimeMillis() + notification.optLong("afterSec") * 1000
        val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val operation = pendingIntent(activity, pid, notification.toString())
        // On Android 12 and later, without permission for exact alarms, an inexact alarm is set
        // that the system may deliver late. Otherwise an exact alarm is set that also fires while
        // the device is idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, operation)
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, operation)
        }
        // This record is how cancelAll finds pids, since AlarmManager cannot list its pending
        // alarms.
        scheduledIds(activity).edit().putString(pid.toString(), notification.toString()).commit()
        ToyLog.d(Push.LOCAL_PUSH, "local push $pid scheduled in ${notification.optLong("afterSec")}s")
    }

    /**
     * Schedules each local push of the JSON array [notificationListJson].
     */
    @JvmOverloads
    fun dispatchList(activity: Activity, notificationListJson: String, isBase64EncodedValues: Boolean = false) {
        val list = JSONArray(notificationListJson)
        for (i in 0 until list.length()) dispatch(activity, list.getJSONObject(i).toString(), isBase64EncodedValues)
    }

    fun cancel(activity: Activity, pid: Int) {
        val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent(activity, pid, null))
        scheduledIds(activity).edit().remove(pid.toString()).commit()
    }

    fun cancel(activity: Activity, pids: IntArray) = pids.forEach { cancel(activity, it) }

    /**
     * Keys that do not parse as integers are skipped.
     */
    fun cancelAll(activity: Activity) =
        scheduledIds(activity).all.keys.mapNotNull { it.toIntOrNull() }.forEach { cancel(activity, it) }

    companion object {
        internal const val PREFERENCE_NAME = "NPAccountLocalPushPref"
    }
}
