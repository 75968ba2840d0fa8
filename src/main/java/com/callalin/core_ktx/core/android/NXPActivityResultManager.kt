/*
 * Routes activity results to callbacks registered by request code. A callback is stored under its
 * code and removed when that code's result arrives, so each registration fires at most once.
 * Registering the same code again replaces the earlier callback, and a null callback is ignored.
 */
package com.callalin.core_ktx.core.android

import android.content.Intent
import com.callalin.core_ktx.core.log.ToyLog
import java.util.concurrent.ConcurrentHashMap

object NXPActivityResultManager {
    /**
     * A concurrent map, so registration and dispatch may run on different threads.
     */
    private val activityResultCallbacks = ConcurrentHashMap<Int, ActivityResultCallback>()

    @JvmStatic
    fun getInstance(): NXPActivityResultManager = this

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callback = activityResultCallbacks.remove(requestCode)
        ToyLog.d(message = "onActivityResult(). requestCode :$requestCode, callback :$callback")

        callback?.onActivityResult(requestCode, resultCode, data)
    }

    fun registerActivityResultCallback(requestCode: Int, callback: ActivityResultCallback?) {
        if (callback != null) {
            activityResultCallbacks[requestCode] = callback
        }
    }

    fun interface ActivityResultCallback {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }
}
