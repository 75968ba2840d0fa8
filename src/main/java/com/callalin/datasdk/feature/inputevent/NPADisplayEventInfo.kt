package com.callalin.datasdk.feature.inputevent

import android.view.MotionEvent

/**
 * Records the touches on the game's window, in order, for the input event log.
 */
class NPADisplayEventInfo private constructor() {
    companion object {
        private val instance = NPADisplayEventInfo()

        fun getInstance(): NPADisplayEventInfo {
            return instance
        }
    }

    private val touchEvents = arrayListOf<Map<String, Any>>()

    /**
     * The values are copied at once, since the system reuses the event after dispatch. x and y
     * are screen coordinates, and time is the event's uptime in milliseconds.
     */
    fun addTouchEvent(event: MotionEvent) {
        val touchEvent = mapOf(
            "action" to event.actionMasked,
            "x" to event.rawX,
            "y" to event.rawY,
            "time" to event.eventTime
        )
        synchronized(touchEvents) {
            touchEvents.add(touchEvent)
        }
    }
}
