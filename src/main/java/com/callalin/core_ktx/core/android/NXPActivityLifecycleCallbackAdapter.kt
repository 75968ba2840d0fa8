/*
 * Implements every Application.ActivityLifecycleCallbacks method with an empty body, so a subclass
 * overrides only the lifecycle events it needs and the rest do nothing.
 */
package com.callalin.core_ktx.core.android

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Declared abstract though it has no abstract members, so it has to be subclassed before use.
 */
abstract class NXPActivityLifecycleCallbackAdapter: Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        //Empty Body
    }

    override fun onActivityStarted(activity: Activity) {
        //Empty Body
    }

    override fun onActivityResumed(activity: Activity) {
        //Empty Body
    }

    override fun onActivityPaused(activity: Activity) {
        //Empty Body
    }

    override fun onActivityStopped(activity: Activity) {
        //Empty Body
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        //Empty Body
    }

    override fun onActivityDestroyed(activity: Activity) {
        //Empty Body
    }
}
