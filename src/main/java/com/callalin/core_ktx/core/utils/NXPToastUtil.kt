/*
 * Queues toasts on the main handler so that each one appears only after the display time of those
 * before it, with delayMillis holding the pending backlog.
 */
package com.callalin.core_ktx.core.utils

import android.content.Context
import android.widget.Toast

object NXPToastUtil {

    private var delayMillis: Long = 0

    @JvmStatic
    fun show(context: Context, message: CharSequence) {
        return show(context, message, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun show(context: Context, message: CharSequence, duration: Int) = synchronized(this) {
        // For example, three quick short calls post at 0, 2600 and 5200 ms, and each one subtracts
        // its share of the backlog once shown.
        val delay = if (duration == Toast.LENGTH_LONG) LONG_DELAY else SHORT_DELAY
        NXPActivityUtil.getMainHandler().postDelayed({
            Toast.makeText(context.applicationContext, message, duration).show()
            synchronized(this) { delayMillis -= delay }
        }, delayMillis)

        delayMillis += delay
    }

    private const val SHORT_DELAY = 2600
    private const val LONG_DELAY = 4100
}
