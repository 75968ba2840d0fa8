/*
 * Shows toasts one at a time: each call launches a main-thread coroutine that takes the shared
 * mutex, shows the toast, then holds the lock for roughly the toast's display time.
 */
package com.callalin.platform.ui.util

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object NUIToastUtil {
    private const val SHORT_DELAY = 2600 // ms

    private const val LONG_DELAY = 4100 // ms

    val mutex = Mutex()

    fun show(context: Context, message: CharSequence) {
        show(context, message, Toast.LENGTH_SHORT)
    }

    fun show(context: Context, message: CharSequence, duration: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            mutex.withLock {
                // Any duration other than LENGTH_LONG, including custom values, gets the short
                // wait.
                val delay = if (duration == Toast.LENGTH_LONG) LONG_DELAY else SHORT_DELAY

                Toast.makeText(context.applicationContext, message, duration).show()

                // Waiting inside the lock keeps the next queued toast from overlapping this one.
                withContext(Dispatchers.IO) {
                    delay(delay.toLong())
                }
            }
        }
    }
}
