/*
 * Keeps activity lifecycle callbacks that are added before the application exists, and registers
 * them once NXPApplicationLifeCycleManager reports the application. Callbacks added after that go
 * straight to the application.
 */
package com.callalin.core_ktx.core.android

import android.app.Application

/**
 * Registers activity lifecycle callbacks on the application, at once when it is known, otherwise
 * when it is created.
 */
object NXPActivityLifecycleCallbackManager {
    private val pendingCallbacks: MutableList<Application.ActivityLifecycleCallbacks> = mutableListOf()

    init {
        // Flushes every pending callback onto the new application, then clears the list so that
        // none is registered twice.
        NXPApplicationLifeCycleManager.addApplicationLifecycleCallbacks { application ->
            pendingCallbacks.forEach { application.registerActivityLifecycleCallbacks(it) }
            pendingCallbacks.clear()
        }
    }

    @JvmStatic
    fun getInstance(): NXPActivityLifecycleCallbackManager = this

    fun addActivityLifecycleCallbacks(callback: Application.ActivityLifecycleCallbacks) {
        // registerActivityLifecycleCallbacks returns Unit, so the elvis branch runs only while the
        // application is null.
        NXPApplicationManager.application?.registerActivityLifecycleCallbacks(callback)
            ?: pendingCallbacks.add(callback)
    }

    fun removeActivityLifecycleCallbacks(callback: Application.ActivityLifecycleCallbacks) {
        pendingCallbacks.remove(callback)
        NXPApplicationManager.application?.unregisterActivityLifecycleCallbacks(callback)
    }
}
