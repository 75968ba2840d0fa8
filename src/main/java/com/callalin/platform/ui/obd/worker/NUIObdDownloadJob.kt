/*
 * Downloads queued resource objects with a fixed pool of ten IO workers that read from an
 * unlimited channel, write each object to a temp file and report each outcome to the listener of
 * its request. start must run first, because it sets the active flag that submit checks and
 * launches the workers. submit enqueues one request per object, and shutdown closes the channel
 * and cancels the shared scope. Each download resumes from the bytes already in its file and waits
 * for the network to return on network errors. Written bytes are reported in throttled batches to
 * NUIObdDownloadSharedFlow.
 */
package com.callalin.platform.ui.obd.worker

import android.content.Context
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.OBD
import com.callalin.core_ktx.obd.NXPObd
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.obd.NUIObd
import com.callalin.platform.ui.obd.NUIObdErrorCode
import com.callalin.platform.ui.obd.file.NUIObdFile
import com.callalin.platform.ui.obd.file.NUIObdFile.Companion.Path
import com.callalin.platform.ui.obd.worker.resource.NUIObdResourceObject
import com.callalin.platform.ui.util.NUILocaleManager
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.channels.Channel

/**
 * 파일을 복수개로 다운로드하는 작업을 큐 방식으로 처리한다.
 */
class NUIObdDownloadJob(val applicationContext: Context, val totalDownloadCount: Int) {

    /**
     * Time in whole seconds from start() to the success whose running count equals
     * totalDownloadCount; it stays 0 if that count is never reached.
     */
    var downloadDuration: Long = 0L
        private set  // 외부에서 읽기만 가능

    private var downloadStartTime: Long = 0

    /**
     * Workers and submit senders all run in this scope, so one cancel in shutdown stops both.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Default)
    /**
     * Unlimited capacity means send never suspends, so submit only ever waits on scheduling, not
     * on free workers.
     */
    private val requestChannel = Channel<DownloadRequest>(Channel.UNLIMITED)

    /**
     * Guards start, submit and shutdown so that each runs its effect only in the matching state.
     */
    private val isActive = AtomicBoolean(false)

    /**
     * Counts successful downloads across every submit call, and it is not reset by start or
     * shutdown.
     */
    private val downloadCompleteCount = AtomicInteger(0)

    private data class DownloadRequest(
        val resourceObject: NUIObdResourceObject,
        val baseUrl: String,
        val resourceEncodingName: String,
        val isDelta: Boolean,
        val releaseHash: String,
        val listener: DownloadJobListener,
    )

    /**
     * The compare-and-set lets only the first call launch workers; later calls log and return
     * until shutdown clears the flag.
     */
    fun start() {
        if (!isActive.compareAndSet(false, true)) {
            ToyLog.dd("NUIDownloadJob is already running.")
            return
        }

        println("NUIDownloadJob has started. Parallel download is ready.")

        downloadStartTime = System.currentTimeMillis()

        // Ten consumers share one channel, so at most ten objects download at once, and each
        // request goes to exactly one worker.
        repeat(10) {
            scope.launch(Dispatchers.IO) {
                for (request in requestChannel) {
                    val result = try {
                        val downloadUrl = buildUrl(
                            request.baseUrl,
                            request.resourceEncodingName,
                            request.resourceObject,
                            request.isDelta,
                            request.releaseHash
                        )
                        val path = NUIObdFile.getSystemPath(applicationContext, Path.TEMP)
                        // The local name is the same for delta and full downloads, so index 3,
                        // hash h and name w always give w.3.h.compressed in the temp path.
                        val fileName =
                            "${request.resourceEncodingName}.${request.resourceObject.index}.${request.resourceObject.hash}.compressed"
                        val file = NUIObdFile(path, fileName, true)
                        val success = downloadWithRetry(
                            downloadUrl,
                            file,
                        )
                        if (success) {
                            //[다운로드 최소 값을 찾기 위함 - 시작]
                            val count = downloadCompleteCount.incrementAndGet()
                            // incrementAndGet makes exactly one worker see the count equal
                            // totalDownloadCount, so the duration is written once.
                            if (count == totalDownloadCount) {
                                val finishTime = System.currentTimeMillis()
                                downloadDuration = (finishTime - downloadStartTime) / 1000
                            }
                            //[다운로드 최소 값을 찾기 위함 - 끝]

                            DownloadJobResult.Success(downloadUrl.substringAfterLast("/"), request.resourceObject, file)
                        } else {
                            DownloadJobResult.Failure(
                                NUIError(
                                    code = NUIObdErrorCode.DownloadFailed.code,
                                    message = NUILocaleManager.localizedContext(applicationContext).getString(
                                        R.string.npres_resource_patch_download_failed
                                    )
                                )
                            )
                        }
                    } catch (e: Throwable) {
                        // Any error from URL building, file setup or downloadWithRetry becomes a
                        // Failure, so the worker loop keeps taking requests.
                        DownloadJobResult.Failure(e)
                    }
                    // Called on the worker's IO thread, once per request.
                    request.listener.onProgress(result)
                }
            }
        }
    }

    fun submit(
        objects: List<NUIObdResourceObject>,
        baseUrl: String,
        resourceEncodingName: String,
        isDelta: Boolean,
        releaseHash: String,
        listener: DownloadJobListener,
    ) {
        // Requests made before start or after shutdown are dropped with only a log line.
        if (!isActive.get()) {
            ToyLog.dd("The task cannot be submitted because NUIDownloadJob is not running.")
            return
        }

        // Each call sends from its own coroutine, so objects from separate submit calls may reach
        // workers interleaved.
        scope.launch {
            for (obj in objects) {
                requestChannel.send(
                    DownloadRequest(obj, baseUrl, resourceEncodingName, isDelta, releaseHash, listener)
                )
            }
        }
    }

    fun shutdown() {
        if (!isActive.compareAndSet(true, false)) {
            return // 이미 종료 중이거나 종료된 경우 아무것도 하지 않는다.
        }

        ToyLog.dd("NUIDownloadJob finishing.....")

        // Closing first lets the worker for-loops end, and the cancel then stops any download
        // still running.
        requestChannel.close()
        scope.cancel("NUIDownloadJob is finished.")
    }

    private fun buildUrl(
        baseUrl: String,
        workingFolderName: String,
        objectInfo: NUIObdResourceObject,
        isDelta: Boolean,
        releaseHash: String,
    ): String {
        // With base b, name w, index 3, hash h and release r, the delta URL is b/w.3.h.r.nxdelta
        // and the full URL is b/w.3.h.nxgz; the Success result keeps the part after the last
        // slash.
        return if (isDelta) {
            "$baseUrl/${workingFolderName}.${objectInfo.index}.${objectInfo.hash}.${releaseHash}.nxdelta"
        } else {
            "$baseUrl/${workingFolderName}.${objectInfo.index}.${objectInfo.hash}.nxgz"
        }
    }

    /**
     * 네트워크 예외 발생 시 네트워크가 복구될 때까지 대기한 뒤 다시 다운로드를 시도한다.
     * 대기 시간 안에 네트워크가 복구되지 않으면 타임아웃 오류를 던진다.
     */
    private suspend fun downloadWithRetry(
        url: String,
        file: NUIObdFile,
        maxWaitTime: Long = 60000L,  // 최대 대기 시간 1분
        intervalTime: Long = 1000L  // 1초 간격
    ): Boolean {
        // Loops until a download returns, or until an error is thrown that is not a recoverable
        // network error.
        while (true) {
            try {
                // Each try reopens the download at file.length(), so bytes appended before a
                // failure are not fetched again.
                return download(url, file)
            } catch (e: Throwable) {
                ToyLog.e(OBD.OBD, "download exception: $e")
                // Cancellation is rethrown so that shutdown or a cancelled caller ends the loop
                // instead of retrying.
                if (e is kotlinx.coroutines.CancellationException) {
                    throw e
                }

                // Storage errors are turned into NotEnoughStorage, since waiting for the network
                // would not help.
                if (e.isNoSpaceException()) {
                    throw NUIError(
                        code = NUIObdErrorCode.NotEnoughStorage.code,
                        message = NUILocaleManager.localizedContext(applicationContext).getString(
                            R.string.npres_resource_patch_storage_not_enough
                        )
                    )
                }

                // Socket, TLS, host lookup and protocol errors, and IOExceptions caused by
                // EOFException, count as network failures worth waiting out.
                val isNetworkRetry = when (e) {
                    is java.net.SocketException,
                    is java.net.SocketTimeoutException,
                    is javax.net.ssl.SSLException,
                    is java.net.UnknownHostException,
                    is java.net.ProtocolException -> true

                    is java.io.IOException -> e.cause is java.io.EOFException
                    else -> false
                }

                if (!isNetworkRetry) {
                    NUIObd.functionErrorPlexLog(error = e)
                    throw e
                }

                // A fixed one-second pause comes before the wait, so even when the network looks
                // up the next try starts at least one second later.
                kotlinx.coroutines.delay(1000L)
                // With the defaults this polls about once a second for up to 60 seconds and then
                // throws DownloadTimeout, carrying the original error as detail.
                val networkRecovered = waitForNetworkOrTimeout(maxWaitTime, intervalTime)
                if (!networkRecovered) {
                    throw NUIError(
                        code = NUIObdErrorCode.DownloadTimeout.code,
                        message = NUILocaleManager.localizedContext(applicationContext).getString(
                            R.string.npres_common_error_network
                        ),
                        detail = e.toString()
                    )
                }
            }
        }
    }

    /**
     * Bridges the callback-based NXPObd download into a suspend call, resuming with true on
     * success or with the error, whichever the callback or result reports first.
     */
    private suspend fun download(url: String, file: NUIObdFile): Boolean = suspendCancellableCoroutine { continuation ->
        val job = CoroutineScope(Dispatchers.IO).launch {
            var pendingBytes = 0L
            var lastEmitTime = 0L

            val onWriteToDisk: (ByteArray, Int) -> Boolean = onWrite@{ data, length ->
                if (!isActive) {
                    // The continuation.isActive checks prevent a second resume, because a write
                    // error resumes here and the download result may then report failure too.
                    if (continuation.isActive) {
                        continuation.resumeWithException(CancellationException())
                    }
                    return@onWrite false
                }
                try {
                    file.append(data, length) // Disk I/O 수행
                } catch (e: Throwable) {
                    if (continuation.isActive) {
                        continuation.resumeWithException(e)
                    }
                    return@onWrite false
                }

                // Bytes are batched and sent at most once per 100 ms; since lastEmitTime starts at
                // 0, the first chunk is sent at once, and chunks at 30 and 60 ms later are held
                // until a chunk arrives 100 ms after it.
                pendingBytes += length
                val now = System.currentTimeMillis()

                if (now - lastEmitTime >= 100L) {
                    NUIObdDownloadSharedFlow.emitProgress(pendingBytes, false)
                    pendingBytes = 0L
                    lastEmitTime = now
                }
                true
            }

            // Runs inside a separate IO scope that is not a child of the caller, so cancellation
            // reaches it only through invokeOnCancellation below.
            val downloadResult = NXPObd().download(
                downloadUrl = url,
                offsetLength = file.length(),
                onWriteToDisk = onWriteToDisk
            )

            // Flushes the last batch under 100 ms so the reported total matches the bytes written.
            downloadResult.onSuccess {
                if (pendingBytes > 0) {
                    NUIObdDownloadSharedFlow.emitProgress(pendingBytes, false)
                }
                ToyLog.dd("Object download complete -> ${file.name}")
                if (continuation.isActive) continuation.resume(true)
            }

            downloadResult.onFailure { e ->
                if (pendingBytes > 0) {
                    NUIObdDownloadSharedFlow.emitProgress(pendingBytes, false)
                }
                if (continuation.isActive) continuation.resumeWithException(e)
            }
        }

        // Cancelling the awaiting coroutine cancels the inner job, which makes the next
        // onWriteToDisk call return false.
        continuation.invokeOnCancellation {
            job.cancel()
        }
    }

    private fun isAvailableNetwork() = NXPDevice.isAvailableNetwork(applicationContext, 16)

    /**
     * Checks once at once, then polls every intervalMillis until the deadline, and checks one last
     * time after the loop, so a network that returns exactly at the deadline still counts.
     */
    private suspend fun waitForNetworkOrTimeout(maxWaitMillis: Long, intervalMillis: Long): Boolean {
        if (isAvailableNetwork()) return true
        val endTime = System.currentTimeMillis() + maxWaitMillis
        while (System.currentTimeMillis() < endTime) {
            delay(intervalMillis)
            if (isAvailableNetwork()) return true
        }
        return isAvailableNetwork()
    }

}
