/*
 * Follows delivery of one stamp by polling its status, and suspends the caller of start until an
 * outcome is reached. start registers for process lifecycle events, stores its continuation and
 * starts a NUIPollingHandler. That handler calls fetch and passes each result to onReceiveEvent.
 * Verified and DeliveryFailed keep polling, Finished ends with no error, and any other status,
 * failure or going to the background ends with an error. Every ending goes through dispatchResult.
 */
package com.callalin.platform.ui.store.billing.delivery

import com.callalin.core_ktx.core.android.NXPProcessLifecycleCallbackManager
import com.callalin.core_ktx.core.android.NXPProcessLifecycleObserver
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampStatus
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampStatusResponse
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class NUIBillingDeliveryTracker(
    private val stampId: String
) : NUIPollingRequestFetcher<NXPStampStatusResponse>,
    NUIPollingReceiver<NXPStampStatusResponse>, NXPProcessLifecycleObserver {
    private var pollingHandler: NUIPollingHandler<NXPStampStatusResponse>? = null
    /**
     * Continuation of the suspended start call, guarded by the lock on this because it is set on
     * the caller's thread but taken from the polling coroutine or a lifecycle callback.
     */
    private var trackerContinuation: Continuation<Pair<NXPStampStatus, NUIStoreError?>>? = null

    /**
     * Going to the background ends tracking at once with Unknown and a force-stop error, and
     * onResume does not restart it.
     */
    override fun onPause() {
        NUIStoreLog.dd("[stamp delivery] onPause...")
        dispatchResult(
            status = NXPStampStatus.Unknown,
            error = NUIStoreErrors.innerCheckDeliveryForceStopError("Did enter background.")
        )
    }

    override suspend fun fetch(): Result<NXPStampStatusResponse> {
        val api = NXPStampApi.Sdk(NXPStampApi.SdkApi.StampStatus(NUIStore.ticket, stampId))
        val result = NXPStampApiService().stampStatus(api)
        // A failure is logged and wrapped by NUIStoreErrors.stampError before the handler passes
        // it on.
        return result.fold(
            onSuccess = { response ->
                NUIStoreLog.dd("[stamp/status - success] responseObject:$response")
                Result.success(response)
            },
            onFailure = { failure ->
                val error = failure as NXPError
                NUIStoreLog.e(
                    Store.DELIVERY,
                    "[stamp/status - fail]",
                    mapOf(NUIStoreLog.StoreFeatureKey.StoreError to error.toJsonString().toString())
                )
                Result.failure(NUIStoreErrors.stampError(error))
            }
        )
    }

    override fun onReceiveEvent(result: Result<NXPStampStatusResponse>) {
        result.onSuccess { stampStatusResponse ->
            val status = NXPStampStatus.convertIntToStatus(stampStatusResponse.txStatus)
            // Any status other than the three named ones ends tracking with that status and an
            // error carrying its raw value.
            when (status) {
                NXPStampStatus.Verified,
                NXPStampStatus.DeliveryFailed -> {
                    // Polling
                    NUIStoreLog.dd("[stamp delivery] continue...")
                }
                NXPStampStatus.Finished -> {
                    NUIStoreLog.dd("[stamp delivery] finished...")
                    dispatchResult(
                        status = status,
                        error = null
                    )
                }
                else -> {
                    dispatchResult(
                        status = status,
                        error = NUIStoreErrors.innerInvalidDeliveryStatusError(status.rawValue)
                    )
                }
            }
        }

        // Covers both a failed fetch and the handler's retry-exceeded failure.
        result.onFailure {
            dispatchResult(
                status = NXPStampStatus.Unknown,
                error = it as NUIStoreError
            )
        }
    }

    suspend fun start(): Pair<NXPStampStatus, NUIStoreError?> {
        NUIStoreLog.dd("[stamp delivery] start tracking...")
        NXPProcessLifecycleCallbackManager.getInstance()
            .addProcessLifecycleObserver(this)
        // If every fetch succeeds with a polling status, the 2000 ms start delay, 2 s interval and
        // 5 attempts end tracking after about 12 s plus fetch time.
        return suspendCoroutine {
            // Stored before the handler starts, so that an early result finds the continuation.
            synchronized(this) { trackerContinuation = it }
            pollingHandler =
                NUIPollingHandler(
                    requestFetcher = this,
                    receiver = this,
                    frequencyTimeSecs = 2L,
                    retryCount = 5
                ).also { handler ->
                    handler.start(delayMillis = 2000L)
                }
        }
    }

    private fun stop() {
        NUIStoreLog.dd("[stamp delivery] stop tracking...")
        NXPProcessLifecycleCallbackManager.getInstance()
            .removeProcessLifecycleObserver(this)
        pollingHandler?.stop()
        pollingHandler = null
    }

    private fun dispatchResult(status: NXPStampStatus, error: NUIStoreError?) {
        // This cancels the polling job, which may be the coroutine calling in from onReceiveEvent,
        // so the cancellation takes effect at that coroutine's next suspension.
        stop()
        NUIStoreLog.dd("[stamp delivery] dispatch result...")
        // Taking and clearing under the lock makes a second ending, such as onPause racing a poll
        // result, find null instead of resuming twice, which would throw.
        val continuation = synchronized(this) {
            trackerContinuation.also { trackerContinuation = null }
        }
        continuation?.resume(Pair(status, error))
    }

    override fun onResume() {
        NUIStoreLog.dd("[stamp delivery] onResume...")
    }
}
