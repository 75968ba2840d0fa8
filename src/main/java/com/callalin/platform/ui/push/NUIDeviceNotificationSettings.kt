/*
 * Reads whether the app may post notifications and opens the system settings page where the user
 * can change this. getDeviceNotificationStatus maps NotificationManagerCompat's enabled flag to
 * Authorized or Denied and passes the result to the listener on the main thread.
 * openDeviceNotificationSettings starts the app-notification settings screen and registers a
 * one-shot process observer. That observer reads the status again on the next process resume,
 * after the user comes back.
 */
package com.callalin.platform.ui.push

import android.app.Activity
import android.content.Intent

import androidx.core.app.NotificationManagerCompat

import com.callalin.core_ktx.core.android.NXPProcessLifecycleCallbackManager
import com.callalin.core_ktx.core.android.NXPProcessLifecycleObserver
import com.callalin.core_ktx.core.utils.NXPActivityUtil as NXActivityUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NUIDeviceNotificationSettings {

    private fun addProcessLifecycleObserver(
        activity: Activity,
        listener: ((NUIDeviceNotificationStatus) -> Unit)?
    ) {
        NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(object :
            NXPProcessLifecycleObserver {
            override fun onResume() {
                // The observer removes itself on its first onResume, so each settings visit
                // produces a single callback.
                NXPProcessLifecycleCallbackManager.getInstance()
                    .removeProcessLifecycleObserver(this)

                // If the activity has stopped running, Unknown is reported instead of a real
                // query.
                if (NXActivityUtil.isNotRunningActivity(activity)) {
                    listener?.invoke(NUIDeviceNotificationStatus.Unknown)
                    return
                }
                getDeviceNotificationStatus(activity, listener)
            }

            override fun onPause() {
            }
        })
    }

    fun getDeviceNotificationStatus(
        activity: Activity,
        listener: ((NUIDeviceNotificationStatus) -> Unit)?
    ) {
        // Runs on the main dispatcher, so the listener fires after this call returns; with a null
        // listener the result is discarded.
        CoroutineScope(Dispatchers.Main).launch {
            val status = if (NotificationManagerCompat.from(activity)
                    .areNotificationsEnabled()
            ) NUIDeviceNotificationStatus.Authorized else NUIDeviceNotificationStatus.Denied
            listener?.invoke(status)
        }
    }

    fun openDeviceNotificationSettings(
        activity: Activity,
        listener: ((NUIDeviceNotificationStatus) -> Unit)?
    ) {
        val intent = Intent()
        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
        intent.putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
        // Registered after starting settings, so the resume on the user's return triggers the
        // check.
        this.addProcessLifecycleObserver(activity, listener)
    }

}
