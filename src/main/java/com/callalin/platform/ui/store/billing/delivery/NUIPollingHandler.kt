/*
 * Runs a fetcher on a new coroutine and hands each result to a receiver, either once or up to
 * retryCount times. start launches the job on Dispatchers.Default after an optional delay. Fetches
 * run on Dispatchers.IO, and the receiver is called on the polling coroutine. stop cancels the
 * job.
 */
package com.callalin.platform.ui.store.billing.delivery

import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampResponseBase
import com.callalin.platform.ui.store.NUIStoreErrors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class NUIPollingHandler<T : NXPStampResponseBase> constructor(
    private val requestFetcher: NUIPollingRequestFetcher<T>,
    private val receiver: NUIPollingReceiver<T>,
    frequencyTimeSecs: Long = 3,
    private val retryCount: Int = 0,
) {
    private var pollingJob: Job? = null
    private val pollingFrequencyTimeMs: Long = frequencyTimeSecs * 1000
    val isRetryTask: Boolean = retryCount > 0

    private fun dispatchReceiverResult(result: Result<T>) {
        receiver.onReceiveEvent(result)
    }

    internal suspend fun poll() {
        repeat(retryCount) {
            val result = withContext(Dispatchers.IO) {
                requestFetcher.fetch()
            }
            dispatchReceiverResult(result)
            // Only a successful fetch waits before the next attempt; a failure is retried at once
            // but still uses up one of the retryCount tries.
            if (result.isSuccess) {
                delay(pollingFrequencyTimeMs)
            }
        }

        // Sent once the loop ends, so with retryCount 5 the receiver gets a retry-exceeded failure
        // after the fifth result.
        dispatchReceiverResult(Result.failure(NUIStoreErrors.exceedRetryError()))
    }

    internal suspend fun singlePoll() {
        val result = withContext(Dispatchers.IO) {
            requestFetcher.fetch()
        }
        dispatchReceiverResult(result)
    }

    fun start(delayMillis: Long = 0) {
        pollingJob =
            CoroutineScope(Dispatchers.Default).launch {
                delay(delayMillis)

                if (isRetryTask) {
                    poll()
                } else {
                    singlePoll()
                }
            }
    }

    fun stop() {
        pollingJob?.cancel()
        pollingJob = null
    }
}
