/*
 * Tracks the resumed activity through lifecycle callbacks and holds it weakly, so it can still be
 * garbage-collected. The activity getter returns null when no activity is resumed or the tracked
 * one has been collected. register hooks the tracker into the Application once.
 */
package kr.co.callalin.npaccount.lorralor

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

class MTKActivityTracker : Application.ActivityLifecycleCallbacks {

    private var currentActivity: WeakReference<Activity>? = null
    private var registered = false

    val activity: Activity?
        get() = currentActivity?.get()

    override fun onActivityResumed(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // The reference is cleared only when the paused activity is the tracked one. A late pause
        // from an earlier activity therefore cannot drop the activity that has just resumed.
        if (currentActivity?.get() == activity) {
            currentActivity = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    fun register(context: Context) {
        if (registered) return

        val app = when (context) {
            is Application -> context
            is Activity -> {
                // An activity passed in is tracked at once, so it is available before any resume
                // callback arrives.
                currentActivity = WeakReference(context)
                context.application ?: return
            }
            else -> return
        }
        app.registerActivityLifecycleCallbacks(this)
        // Without this flag, a second registration would deliver every lifecycle callback twice.
        registered = true
    }
}
