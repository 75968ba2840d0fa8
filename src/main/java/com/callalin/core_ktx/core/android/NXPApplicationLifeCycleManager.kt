/*
 * Holds a list of application-creation callbacks. Callers register through
 * addApplicationLifecycleCallbacks, and onCreateApplication invokes each one in registration order
 * with the Application, logging each callback's class name.
 */
package com.callalin.core_ktx.core.android

import android.app.Application

import com.callalin.core_ktx.core.log.ToyLog

object NXPApplicationLifeCycleManager {
    @JvmStatic
    fun getInstance(): NXPApplicationLifeCycleManager = this

    fun interface ApplicationLifecycleCallbacks {
        fun onCreate(application: Application)
    }

    private val onCreateCallbacks: MutableList<ApplicationLifecycleCallbacks> = mutableListOf()

    fun addApplicationLifecycleCallbacks(callback: ApplicationLifecycleCallbacks) {
        // Duplicates are detected with equals, so the same callback object is never registered
        // twice.
        if(onCreateCallbacks.contains(callback)) {
            return
        }
        onCreateCallbacks.add(callback)
    }

    /**
     * Iterating a copy lets callbacks add or remove registrations during the loop without a
     * ConcurrentModificationException.
     */
    fun onCreateApplication(application: Application) = onCreateCallbacks.toMutableList().run {
        forEach {
            ToyLog.dd("onCreateApplication(). Callback class name : ${it.javaClass.name}")
            it.onCreate(application)
        }
        clear()
    }

    fun removeApplicationLifeCycleCallbacks(callback: ApplicationLifecycleCallbacks) {
        onCreateCallbacks.remove(callback)
    }
}
