/*
 * Shows stored pushes when Activity Recognition reports a movement change, or once an hour has
 * passed since they were sent. requestActivityDetection asks for the ACTIVITY_RECOGNITION
 * permission, registers enter and exit transitions for six activity types, and stores the
 * notification type and condition list in NUIUserActivitySharedPreference, which every method
 * reads afresh. onReceive takes either a transition result, which shows all stored pushes on a
 * matching change, or a pushId alarm, which shows that one push as timed out. notificationRestore
 * schedules those timeout alarms, and isPushDelay tells whether this path is active.
 */
package com.callalin.platform.ui.push

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import com.google.gson.reflect.TypeToken
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.utils.NXPDateUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.stat.NXPNXLog
import com.callalin.platform.ui.policy.permission.NUIPermissionRequestCodes
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission
import com.callalin.platform.ui.push.model.NUIActivityDetectionCondition

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

import kr.co.callalin.npaccount.push.NPUserActivityReceiver

internal class NUIUserActivityDetection {
    // Enter and exit transitions for every watched activity type
    private val activityTransitionList = sequence {
        // Six types times enter and exit gives twelve transitions, built once per instance and
        // passed to every registration.
        listOf(
            DetectedActivity.IN_VEHICLE,
            DetectedActivity.ON_BICYCLE,
            DetectedActivity.STILL,
            DetectedActivity.WALKING,
            DetectedActivity.RUNNING,
            DetectedActivity.ON_FOOT,
        ).forEach { type ->
            listOf(
                ActivityTransition.ACTIVITY_TRANSITION_ENTER,
                ActivityTransition.ACTIVITY_TRANSITION_EXIT,
            ).forEach { transitionType ->
                yield(
                    ActivityTransition.Builder()
                        .setActivityType(type)
                        .setActivityTransition(transitionType)
                        .build()
                )
            }
        }
    }.toList()

    /**
     * The action only labels the intent; the explicit component set in requestActivityDetection
     * decides which receiver gets it.
     */
    private val ACTION_TRANSITION_RECEIVER = "android.intent.action.ACTION_TRANSITION_RECEIVER"
    /**
     * Compared with the stored notificationType in onReceive; any other stored value means
     * transitions are only logged.
     */
    private val NOTI_TYPE_ALWAYS_CHANGE_POINT = "ALWAYS_CHANGE_POINT"
    private val NOTI_TYPE_SPECIFIC_CHANGE_POINT = "SPECIFIC_CHANGE_POINT"
    private val KEY_NXLOG_GS_ACTIVITY_RECOGNITION_AGREE_TYPE =
        "GameScale_ActivityRecognitionAgree"

    /**
     * Shows every stored push with the given before and after activities, then cancels each push's
     * timeout alarm. The cancel rebuilds the same receiver intent and request code pushId.toInt()
     * used in notificationRestore, because extras are ignored when PendingIntents are matched; a
     * pushId that does not parse as Int throws here.
     */
    private fun notifyNotification(
        context: Context, previousAction: String?, afterAction: String?
    ) {
        val activityDetectionSharedPreference = NUIUserActivitySharedPreference(context)
        val pushInfoMap = activityDetectionSharedPreference.pushInfoList

        for (pushId in pushInfoMap.keys) {
            notifyNotification(context, pushId, previousAction, afterAction, false)

            val intent = Intent(context, NPUserActivityReceiver::class.java).also {
                it.putExtra("pushId", pushId)
            }
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                pushId.toInt(),
                intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
            )
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            try {
                alarmManager.cancel(pendingIntent)
                pendingIntent.cancel()
            } catch (e: Exception) {
                ToyLog.d(Push.PUSH, "AlarmManager.cancel() or PendingIntent.cancel() error message : ${e.message}")
            }
        }
    }

    /**
     * Fills the push's log record with the notification time, both activity strings and whether a
     * timeout fired it, copies bundleMap into a Bundle with every value as a string, and hands
     * both to NUIBaseFcmMessagingServiceImpl. It then removes the push, so a later transition or
     * alarm cannot show it again; an unknown pushId does nothing.
     */
    private fun notifyNotification(
        context: Context, pushId: String, previousAction: String?, afterAction: String?, isPushTimeout: Boolean
    ) {
        val activityDetectionSharedPreference = NUIUserActivitySharedPreference(context)
        val pushData = activityDetectionSharedPreference.pushInfoList[pushId]
        pushData?.apply {
            this.activityDetectionLogInfo.also {
                it.notificationTime = NXPDateUtil.changeHour(null, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0)
                it.previousActionInfo = previousAction
                it.afterActionInfo = afterAction
                it.pushTimeout = isPushTimeout
            }

            val extras = Bundle().also {
                for ((key, value) in this.bundleMap) {
                    it.putString(key, value.toString())
                }
            }
            NUIBaseFcmMessagingServiceImpl().notifyNotification(context, message, extras, this.activityDetectionLogInfo, true)
            activityDetectionSharedPreference.removePushInfo(pushId)
        }
    }

    /**
     * Joins event types in order, e.g. a WALKING exit then a STILL enter gives "[WALKING,STILL]";
     * ALWAYS_CHANGE_POINT compares and stores this string.
     */
    private fun getActivityInfo(transitionEvents: List<ActivityTransitionEvent>): String {

        return transitionEvents.joinToString(prefix = "[", postfix = "]", separator = ",", transform = {
            getActivityType(it.activityType)
        })
    }

    /**
     * These names must equal the before and after strings in the stored conditions; unlisted codes
     * map to an empty string.
     */
    private fun getActivityType(activityType: Int) = when (activityType) {
        DetectedActivity.IN_VEHICLE -> "IN_VEHICLE"
        DetectedActivity.ON_BICYCLE -> "ON_BICYCLE"
        DetectedActivity.ON_FOOT -> "ON_FOOT"
        DetectedActivity.STILL -> "STILL"
        DetectedActivity.UNKNOWN -> "UNKNOWN"
        DetectedActivity.TILTING -> "TILTING"
        DetectedActivity.WALKING -> "WALKING"
        DetectedActivity.RUNNING -> "RUNNING"
        else -> ""
    }

    /**
     * Sends the answer as 1 or 0 with a timestamp; only the dialog path calls it, not the path
     * that reuses a stored answer.
     */
    private fun sendActivityPermissionNXLog(granted: Boolean) {
        val jsonObject = mapOf(
            "permissiongrantresult" to when (granted) {
                true -> 1
                false -> 0
            },
            "permissiongranttime" to NXPDateUtil.changeHour(null, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0))

        NXPNXLog.sendNXLog(KEY_NXLOG_GS_ACTIVITY_RECOGNITION_AGREE_TYPE, NXPJsonUtil.toJsonString(jsonObject))
    }

    /**
     * Once firstTimeAskingActivityDetection is set, the stored answer is reused and, if true,
     * rechecked against the runtime permission, since the user can revoke it in system settings.
     * Otherwise the explanation dialog is shown: declining reports false, and accepting goes on to
     * the system permission request, whose first grant result decides.
     */
    private fun showPermissionConfirmDialog(activity: Activity, l: (Boolean) -> Unit) {
        val activityDetectionSharedPreference = NUIUserActivitySharedPreference(activity.applicationContext)
        if (activityDetectionSharedPreference.firstTimeAskingActivityDetection) {
            var hasPermission = activityDetectionSharedPreference.grantedActivityDetection
            if (hasPermission) {
                hasPermission = NUIRuntimePermission.checkGrantedPermission(activity.applicationContext, Manifest.permission.ACTIVITY_RECOGNITION)
            }
            l(hasPermission)
            return
        }

        val wrapL: (Boolean) -> Unit = { hasPermission ->
            sendActivityPermissionNXLog(hasPermission)
            l(hasPermission)
        }

        NUIRuntimePermission.showPermissionConfirmDialog(
            activity, arrayOf(Manifest.permission.ACTIVITY_RECOGNITION),
        ) {
            val hasPermission = (it.errorCode == NXToyErrorCode.SUCCESS.code)
            // The stored grant records the dialog answer, not the later system result, so a system
            // denial is caught only by the runtime checks.
            activityDetectionSharedPreference.firstTimeAskingActivityDetection = true
            activityDetectionSharedPreference.grantedActivityDetection = hasPermission

            if (hasPermission) {
                // An empty grantResults counts as denied.
                NUIRuntimePermission.requestPermissionsWithoutExplanation(
                    activity,
                    arrayOf(Manifest.permission.ACTIVITY_RECOGNITION),
                    NUIPermissionRequestCodes.REQUEST_USER_ACTIVITY_TRANSITION.code
                ) { _, _, grantResults ->
                    wrapL(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                }
            } else {
                wrapL(hasPermission)
            }
        }
    }

    /**
     * True only when detection is enabled, the last transition registration succeeded and the
     * permission holds both in storage and at runtime.
     */
    fun isPushDelay(context: Context): Boolean {
        val activityDetectionSharedPreference = NUIUserActivitySharedPreference(context)
        val enableActivityDetection = activityDetectionSharedPreference.enableActivityDetection
        val requestActivityDetectionResult = activityDetectionSharedPreference.requestActivityDetectionResult
        var grantedActivityDetection = activityDetectionSharedPreference.grantedActivityDetection

        if (grantedActivityDetection) {
            grantedActivityDetection = NUIRuntimePermission
                .checkGrantedPermission(context, Manifest.permission.ACTIVITY_RECOGNITION)
        }

        return enableActivityDetection && requestActivityDetectionResult && grantedActivityDetection
    }

    /**
     * Reschedules a timeout alarm for every stored push from its sendTime. Pushes older than 60
     * minutes are dropped without being shown; exactly 60 is kept and scheduled with zero delay.
     */
    fun notificationRestore(context: Context) {
        val activityDetectionSharedPreference = NUIUserActivitySharedPreference(context)
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        val now = NXPDateUtil.changeHour(null, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0)
        val calendarNow = Calendar.getInstance()
        // Formatting now and reparsing it with the sendTime pattern makes both sides of the
        // difference be read the same way.
        calendarNow.time = sdf.parse(now)!!

        activityDetectionSharedPreference.pushInfoList.forEach { (k, v) ->
            try {
                val calendarTarget = Calendar.getInstance()
                calendarTarget.time = sdf.parse(v.activityDetectionLogInfo.sendTime)!!
                val diffInMillis = calendarNow.timeInMillis - calendarTarget.timeInMillis
                val diffInMinute = TimeUnit.MILLISECONDS.toMinutes(diffInMillis)
                ToyLog.dd("[$k] Time difference : $diffInMinute")

                if (diffInMinute > 60) {
                    activityDetectionSharedPreference.removePushInfo(k)
                    return@forEach
                }

                // The alarm fires when the push reaches the 60-minute limit. A push received 20
                // minutes ago fires in 40 minutes.
                val calendar = Calendar.getInstance().also {
                    it.add(Calendar.MINUTE, (60 - diffInMinute).toInt())
                }
                val intent = Intent(context, NPUserActivityReceiver::class.java).also {
                    it.putExtra("pushId", k)
                }
                val alarmUpTimeMillis = calendar.timeInMillis
                // Request code pushId.toInt() lets notifyNotification rebuild and cancel this
                // exact alarm; scheduling the same PendingIntent again replaces its earlier alarm
                // rather than adding a second one.
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    k.toInt(),
                    intent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
                )
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager


                // On Android 12 and later without exact-alarm access, this falls back to an
                // inexact alarm, which may fire after the 60-minute limit.
                if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && !alarmManager.canScheduleExactAlarms())
                {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmUpTimeMillis, pendingIntent)
                }
                else
                {
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        alarmUpTimeMillis,
                        pendingIntent
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun onReceive(context: Context, intent: Intent) {
        val activityDetectionSharedPreference = NUIUserActivitySharedPreference(context)
        if (ActivityTransitionResult.hasResult(intent)) {
            val result = ActivityTransitionResult.extractResult(intent)
            result?.let { model ->
                model.transitionEvents?.let { transitionEvents ->
                    val activityInfo = getActivityInfo(transitionEvents)
                    ToyLog.dd("Activity transition events : $activityInfo")
                    // Any new joined event string shows all stored pushes; a string equal to the
                    // last one is ignored, e.g. "[STILL]" twice in a row shows nothing the second
                    // time.
                    if (activityDetectionSharedPreference.notificationType == NOTI_TYPE_ALWAYS_CHANGE_POINT) {
                        val previousActivityInfo = activityDetectionSharedPreference.previousActionInfo
                        if (activityInfo == previousActivityInfo) return

                        notifyNotification(context, previousActivityInfo, activityInfo)
                        // Saved only after notifying, so the next broadcast is compared against
                        // this batch.
                        activityDetectionSharedPreference.previousActionInfo = activityInfo
                    } else if (activityDetectionSharedPreference.notificationType == NOTI_TYPE_SPECIFIC_CHANGE_POINT) {
                        val activityDetectionConditionList = activityDetectionSharedPreference.detectionConditionList
                        for (event in transitionEvents) {
                            val currentActivity = getActivityType(event.activityType)

                            activityDetectionConditionList?.let { detectingConditionList ->
                                for (condition in detectingConditionList) {
                                    if (condition.isPreviousActivityDetected && currentActivity == condition.after) {
                                        notifyNotification(context, condition.before, condition.after)
                                        condition.isPreviousActivityDetected = false
                                        // Break stops the scan for this event, so later conditions
                                        // keep their flags; the first notification has already
                                        // shown and removed every stored push.
                                        break

                                    } else if (currentActivity == condition.before) {
                                        condition.isPreviousActivityDetected = true
                                    } else {
                                        condition.isPreviousActivityDetected = false
                                    }
                                }
                            }
                        }

                        // The arming flags live in storage and must be written back for the next
                        // broadcast to see them.
                        activityDetectionSharedPreference.saveDetectionConditionList(activityDetectionConditionList)
                    }
                }
            }
        } else {
            val bundle = intent.extras
            val pushId = bundle?.getString("pushId")
            ToyLog.dd("UserActivityReceiver - onReceive : $pushId")
            if (pushId != null) {
                // Shows the single push with the last stored activity, "UNKNOWN" as after and
                // pushTimeout true; if a transition already showed it, the push is gone and
                // nothing happens.
                notifyNotification(context, pushId, activityDetectionSharedPreference.previousActionInfo, "UNKNOWN", true)
            }
        }
    }

    /**
     * listener runs as soon as the permission outcome is known, even on denial and before the
     * registration task completes, so requestActivityDetectionResult may not be set yet when it
     * runs.
     */
    @SuppressLint("MissingPermission")
    fun requestActivityDetection(
        activity: Activity, notificationType: String, activityDetectionString: String, listener: () -> Unit
    ) {
        showPermissionConfirmDialog(activity) { hasPermission ->
            if (hasPermission) {
                val intent = Intent(
                    ACTION_TRANSITION_RECEIVER
                ).also {
                    it.component = ComponentName(
                        activity.applicationContext,
                        NPUserActivityReceiver::class.java
                    )
                }

                // Request code 0 reuses one PendingIntent on every call; on Android 12 and later
                // it is mutable so the transition result can be added to it.
                val pendingIntent = PendingIntent.getBroadcast(
                    activity.applicationContext,
                    0,
                    intent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
                )
                val activityDetectionSharedPreference =
                    NUIUserActivitySharedPreference(activity.applicationContext)
                val request = ActivityTransitionRequest(activityTransitionList)
                val task =
                    ActivityRecognition.getClient(activity).requestActivityTransitionUpdates(
                        request, pendingIntent
                    )

                // The notification type and conditions are saved only on success; a failure keeps
                // the earlier ones and only clears requestActivityDetectionResult.
                task.addOnSuccessListener {
                    ToyLog.dd("User activity detection registration successful.")
                    activityDetectionSharedPreference.requestActivityDetectionResult = true
                    activityDetectionSharedPreference.notificationType = notificationType

                    val activityDetectionConditionList: List<NUIActivityDetectionCondition>? = try {
                        NXPJsonUtil.serializeNullsGson.fromJson<List<NUIActivityDetectionCondition>>(
                            activityDetectionString,
                            object : TypeToken<List<NUIActivityDetectionCondition>>() {}.type
                        )
                    } catch (e: Exception) {
                        ToyLog.e(
                            DefaultCategory.COMMON,
                            "NXPJsonUtil.fromObject exception $e\n originalJsonString:$activityDetectionString"
                        )
                        // Invalid JSON, or JSON that parses to null, saves an empty list, so
                        // SPECIFIC_CHANGE_POINT cannot fire until a later request succeeds.
                        null
                    }
                    val activityDetectionList = activityDetectionConditionList ?: emptyList()

                    activityDetectionSharedPreference.saveDetectionConditionList(activityDetectionList)

                }.addOnFailureListener { e ->
                    ToyLog.e(
                        Push.ACTIVITY_DETECTION_PUSH, "User activity detection registration failure : ${e.localizedMessage}"
                    )
                    activityDetectionSharedPreference.requestActivityDetectionResult = false
                }
            }
            listener.invoke()
        }
    }
}
