package com.callalin.datasdk.util

import android.util.Log

/**
 * Writes the SDK's own messages to logcat under one tag.
 */
object NXDLogger {
    private const val TAG = "DataSDK"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }
}
