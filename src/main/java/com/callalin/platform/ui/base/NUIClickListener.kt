package com.callalin.platform.ui.base

import android.os.SystemClock
import android.view.View

/**
 * A click listener that swallows repeated clicks: a click within [SWALLOW_INTERVAL_MS] of the last
 * one handled is dropped, so a double tap runs the action once.
 */
abstract class NUIClickListener : View.OnClickListener {
    private var lastClickTime = -SWALLOW_INTERVAL_MS

    protected abstract fun onSwallowClick(view: View)

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < SWALLOW_INTERVAL_MS) {
            return
        }
        lastClickTime = now
        onSwallowClick(view)
    }

    companion object {
        const val SWALLOW_INTERVAL_MS = 500L
    }
}

fun View.setOnSwallowClickListener(onClick: (View) -> Unit) {
    setOnClickListener(object : NUIClickListener() {
        override fun onSwallowClick(view: View) {
            onClick(view)
        }
    })
}
