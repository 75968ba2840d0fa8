package com.callalin.datasdk.core

import android.os.SystemClock

/**
 * Gives the device's times and the server-corrected time. timeDiff is the server time minus the
 * device time, and is 0 until a time sync sets it.
 */
class NPATimeManager private constructor() {
    companion object {
        private val instance = NPATimeManager()

        fun getInstance(): NPATimeManager {
            return instance
        }
    }

    /**
     * elapsedRealtime when this manager was made, the start of the SDK's up time.
     */
    private val startUpTime: Long = SystemClock.elapsedRealtime()

    @Volatile
    private var timeSync: Boolean = false

    @Volatile
    private var timeDiff: Long = 0L

    /**
     * The device's wall-clock time in epoch milliseconds.
     */
    fun getCurrentTimestamp(): Long {
        return System.currentTimeMillis()
    }

    /**
     * The device's time shifted by timeDiff, e.g. 1000 with a timeDiff of 250 gives 1250.
     */
    fun getFixedCurrentTime(): Long {
        return System.currentTimeMillis() + timeDiff
    }

    /**
     * Milliseconds since the SDK started, counting deep sleep and unaffected by clock changes.
     */
    fun getCurrentUpTimestamp(): Long {
        return SystemClock.elapsedRealtime() - startUpTime
    }

    fun isTimeSync(): Boolean {
        return timeSync
    }

    fun getTimeDiff(): Long {
        return timeDiff
    }
}
