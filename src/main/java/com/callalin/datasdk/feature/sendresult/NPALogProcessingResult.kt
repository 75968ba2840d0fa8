package com.callalin.datasdk.feature.sendresult

import java.util.concurrent.atomic.AtomicLong

/**
 * Counts the logs handed to the repository in this run of the app.
 */
class NPALogProcessingResult private constructor() {
    companion object {
        private val instance = NPALogProcessingResult()

        fun getInstance(): NPALogProcessingResult {
            return instance
        }
    }

    private val totalInputLogCount = AtomicLong(0L)

    fun addTotalInputLogCount() {
        totalInputLogCount.incrementAndGet()
    }
}
