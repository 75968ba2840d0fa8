package com.callalin.datasdk.core

import android.content.Context

/**
 * Holds the application context the SDK works with. getContext() is null until one is held.
 */
class NPAContextManager private constructor() {
    companion object {
        private val instance = NPAContextManager()

        fun getInstance(): NPAContextManager {
            return instance
        }
    }

    @Volatile
    private var context: Context? = null

    fun getContext(): Context? {
        return context
    }

    fun setContext(context: Context?) {
        this.context = context
    }
}
