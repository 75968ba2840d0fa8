/*
 * Downloads every resource queued in NUIObd.downloadResources in a foreground job, rebuilds each
 * file from its downloaded objects (as a full file or as a delta against the file already
 * installed), checks its hash, moves it into the resource directory and records it in the local
 * manifest. doWork checks the network, starts the foreground notification, then runs
 * downloadResource for each resource under a semaphore. downloadResource turns the callbacks of
 * NUIObdDownloadJob into one suspend call per resource. Progress, finished files and the final
 * result go out through NUIObdDownloadSharedFlow, and every return of doWork passes through
 * processDownloadComplete or processDownloadFailure, each of which emits one result.
 * localizedContext and downloadJob are lateinit and are set near the top of doWork, so the other
 * methods only work after that point.
 */
package com.callalin.platform.ui.obd.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.system.ErrnoException
import android.system.OsConstants
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.callalin.core_ktx.core.utils.NXPApplicationUtil as NXApplicationUtil
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.extensions.base64DecodeStr
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.obd.NUIObd
import com.callalin.platform.ui.obd.NUIObdErrorCode
import com.callalin.platform.ui.obd.file.NUIObdFile
import com.callalin.platform.ui.obd.log.NUIObdNXLog
import com.callalin.platform.ui.obd.model.NUIObdDownloadResult
import com.callalin.platform.ui.obd.worker.resource.NUIObdDownloadResourceInfo
import com.callalin.platform.ui.util.NUILocaleManager
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

class NUIObdDownloadWorker(
    applicationContext: Context,
    params: WorkerParameters
) : CoroutineWorker(applicationContext, params) {

    private val CHANNEL_NAME = "Download Progress"
    private var resourcePatchStartTime = 0L
    /**
     * Whole seconds from the start of the download phase to the end of processDownloadComplete; it
     * is reported in the result next to downloadJob.downloadDuration.
     */
    private var resourcePatchDuration = 0L
    private lateinit var localizedContext: Context
    /**
     * Taken from the "manifestName" input and left empty if that key is missing; it becomes the
     * local manifest's name and the version stored for every kept group.
     */
    private var liveManifestName = ""
    private lateinit var downloadJob: NUIObdDownloadJob
    /**
     * Number of semaphore permits: at most 10 resources are inside downloadResource at once, and
     * the rest wait in withPermit.
     */
    private val MAX_CONCURRENT_DOWNLOADS = 10

    companion object {
        const val CHANNEL_ID = "download_progress_channel"
        const val NOTIFICATION_ID = 202020
        const val COMPLETE_NOTIFICATION_ID = 202021
        /**
         * Kept in the companion, so it is shared by every worker instance for the whole process.
         * doWork adds to it under its own lock, and it is cleared only in processDownloadComplete,
         * after the result map has been built from it.
         */
        val downloadResultList: MutableList<DownloadResult> = ArrayList()
    }

    /**
     * Turns the assembled download file into the installed resource and returns (resourceName,
     * full path). Every failure throws an NUIError, which the caller in downloadResource hands to
     * the continuation as the error.
     */
    private fun applyResource(
        isDelta: Boolean,
        resourceName: String,
        file: NUIObdFile,
        verificationHash: String
    ): Pair<String, String> {
        val tempPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.DOWNLOAD)
        val resourcePath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.RESOURCE)
        ToyLog.dd("A $resourceName resource is being created. delta is $isDelta.")
        // For a delta, the installed file plus the downloaded patch produce a new file in the
        // download directory, and the patch file is deleted whether or not the patch applies.
        val patchedFile = if(isDelta) {
            val beforeFile = NUIObdFile(resourcePath, resourceName) // original file
            // A delta can only be applied when the installed file exists; otherwise the resource
            // fails with DownloadDiffFailed and the missing path in the message.
            if(beforeFile.exists().not()) {
                throw NUIError(NUIObdErrorCode.DownloadDiffFailed.code, "${localizedContext.getString(R.string.npres_resource_patch_diff_create_failed)}(${resourcePath}/${resourceName})")
            }
            val afterFile = NUIObdFile(tempPath, resourceName, true)
            if (afterFile.applyDelta(beforeFile, file).not()) { // delta patch file
                file.deleteSafely()
                throw NUIError(NUIObdErrorCode.DownloadDiffFailed.code, "${localizedContext.getString(R.string.npres_resource_patch_diff_create_failed)}(${resourcePath}/${resourceName})")
            }
            file.deleteSafely()
            afterFile
        } else {
            file
        }
        // For a delta this checks the patched result; for a full download it checks the assembled
        // file itself. On a mismatch the file is deleted before the error is thrown.
        if (patchedFile.getObjectsHash() != verificationHash) {
            patchedFile.deleteSafely()
            throw NUIError(NUIObdErrorCode.DownloadDiffFailed.code, localizedContext.getString(R.string.npres_resource_patch_diff_create_failed), "Failure original file hash : (${resourcePath}/${resourceName})")
        }
        // A failed move throws Unknown, and the file stays where it is; the temp and download
        // directories are only emptied on completion or on a storage error.
        if(patchedFile.moveTo("$resourcePath/$resourceName").not()) {
            throw NUIError(NUIObdErrorCode.Unknown.code, localizedContext.getString(R.string.npres_common_error_unknown), "Failure move to resource directory : (${resourcePath}/${resourceName})")
        }
        return Pair(resourceName, "$resourcePath/$resourceName")
    }

    /**
     * Called once per resource, right after applyResource succeeds. The manifest entry is copied
     * and saved at once, so a resource that finished stays recorded even if another one fails
     * later. With no live manifest or no entry, the manifest is unchanged but progress and the
     * finished file are still emitted.
     */
    fun finalize(encodingName: String, groupName: String) {
        val fileName = encodingName.base64DecodeStr()
        ToyLog.dd("Original resource creation completed -> ${fileName}")
        val fileEntry = NUIObd.liveManifest?.getFileEntry(groupName, encodingName)
        fileEntry?.let {
            NUIObd.localManifest.setFileEntry(groupName, encodingName, it)
            NUIObd.localManifest.save(applicationContext)
        }
        // Adds no bytes but counts one more finished file.
        NUIObdDownloadSharedFlow.emitProgress(0, true)
        NUIObdDownloadSharedFlow.emitDownloaded(
            fileName,
            NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.RESOURCE)
        )
    }

    /**
     * Runs only on the completion path, after all resources succeeded.
     */
    private fun performPostDownloadTasks() {
        val absoluteResourcePath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.RESOURCE)

        // delete used resource
        NUIObd.deleteResources.forEach {
            val obsoluteOriginalFile = NUIObdFile("$absoluteResourcePath/${it.resourceName}")
            obsoluteOriginalFile.deleteSafely()
            NUIObd.localManifest.deleteFileEntry(it.resourceEncodingName)
        }

        // With no live manifest this is an empty array, so every group in the local manifest is
        // removed in the loop below.
        val downloadGroups = NUIObd.liveManifest?.getSubGroupsKeys() ?: arrayOf()
        for (downloadGroup in NUIObd.localManifest.getSubGroupsKeys()) {
            if (downloadGroups.contains(downloadGroup).not()) {
                NUIObd.localManifest.deleteSubGroup(downloadGroup)
                NUIObd.localManifest.deleteSubGroupsVersion(downloadGroup)
                NUIObd.downloadGroups.remove(downloadGroup)
            }
        }
        NUIObd.localManifest.manifestName = liveManifestName
        // Stores the live manifest name as the version of each group still in
        // NUIObd.downloadGroups after the removals above.
        NUIObd.localManifest.setSubGroupsVersion(NUIObd.downloadGroups, liveManifestName)

        NUIObd.localManifest.save(applicationContext)
    }

    /**
     * Order matters: the manifest is saved before the result is emitted, and emitResult also
     * blocks any later progress emits. Only then is the list cleared and the temp and download
     * directories deleted.
     */
    private fun processDownloadComplete(): Result {
        performPostDownloadTasks()
        // Integer division, so 125,400 ms gives 125 seconds.
        resourcePatchDuration = (System.currentTimeMillis() - resourcePatchStartTime) / 1000
        val successResults = downloadResultList.filterIsInstance<DownloadResult.Success>()
        val downloadedResult =
            NUIObdDownloadResult(downloadJob.downloadDuration, resourcePatchDuration, successResults.associate { it.resourcePair.first to it.resourcePair.second })
        NUIObdDownloadSharedFlow.emitResult(downloadedResult)
        downloadResultList.clear()
        NUIObdFile(NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.TEMP)).deleteDirectory()
        NUIObdFile(NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.DOWNLOAD)).deleteDirectory()
        return Result.success()
    }

    /**
     * An NUIError is reported as it is; any other throwable is logged and replaced by a generic
     * DownloadFailed error with localized text.
     */
    private fun processDownloadFailure(error: Throwable): Result {
        val downloadError = when(error) {
            is NUIError -> error
            else -> {
                NUIObd.functionErrorPlexLog(error = error)
                NUIError(NUIObdErrorCode.DownloadFailed.code, NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_resource_patch_download_failed))
            }
        }
        // On a storage error it frees space for the next try. With files of 2 MB, 5 MB and 40 MB
        // across temp and download, only 5 MB and 40 MB pass the filter and the 5 MB file is
        // deleted; if every file is 3 MB or smaller, both directories are removed.
        if (downloadError.code == NUIObdErrorCode.NotEnoughStorage.code) {
            val tempPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.TEMP)
            val downloadPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.DOWNLOAD)
            val deletedFile = NUIObdFile.getFileList(tempPath, true).plus(NUIObdFile.getFileList(downloadPath, true))
                .map { NUIObdFile(it) }
                .filter { it.length() > (3f * 1024 * 1024) } // Keep only objects over 3 MB
                .minByOrNull { it.length() } // Pick the smallest of them
            if (deletedFile != null) { // If there is an object, delete the smallest
                ToyLog.dd("[NotEnoughStorage] ---> Delete temp file ${deletedFile.getName()}[${String.format("%.2f", (deletedFile.length() / 1024.0) / 1024)} MB]")
                deletedFile.deleteSafely()
            } else { // No such object: delete everything
                ToyLog.dd("[NotEnoughStorage] ---> Delete all(temp $ download directory)")
                NUIObdFile(tempPath).deleteDirectory()
                NUIObdFile(downloadPath).deleteDirectory()
            }
        }
        NUIObdDownloadSharedFlow.emitResult(NUIObdDownloadResult(error = downloadError))
        // Result.failure ends this work run without a retry from WorkManager.
        return Result.failure()
    }

    override suspend fun doWork(): Result {
        // Each item is copied, so this list is not affected when finished resources are removed
        // from NUIObd.downloadResources below.
        val requestsDownloadResources = NUIObd.downloadResources.map {
            it.copy()
        }
        // Counts full objects plus delta entries of each resource: resources with (3 objects, no
        // delta) and (4 objects, 2 delta entries) give 3 + 4 + 2 = 9.
        val totalDownloadCount = requestsDownloadResources.sumOf { it.objects.size } + requestsDownloadResources.sumOf { (it.deltaInfo?.size ?: 0) }
        val semaphore = Semaphore(MAX_CONCURRENT_DOWNLOADS)
        localizedContext = NUILocaleManager.localizedContext(applicationContext)
        downloadJob = NUIObdDownloadJob(applicationContext, totalDownloadCount)
        liveManifestName = inputData.getString("manifestName") ?: ""
        // With nothing to download, no network check or notification is needed; the post-download
        // manifest work still runs and an empty success result is emitted.
        if (requestsDownloadResources.isEmpty()) {
            resourcePatchStartTime = System.currentTimeMillis()
            return processDownloadComplete()
        }

        // Check network connection
        if (NXPDevice.isAvailableNetwork(applicationContext, 16) == false) {
            return processDownloadFailure(
                NUIError(
                    NUIObdErrorCode.DownloadNetworkError.code,
                    localizedContext.getString(R.string.npres_common_error_network)
                )
            )
        }

        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only the first time and reused after that; low importance keeps
        // it quiet.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) { // create notification channel
            val mChannel = NotificationChannel(
                CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW
            )
            mChannel.enableLights(false)
            notificationManager.createNotificationChannel(mChannel)
        }

        // Any exception here, including from setForeground, ends the run as a failure before any
        // download starts.
        try { // Foreground (Notification) initiation
            val appName = NXApplicationUtil.getApplicationName(applicationContext)
            val message = localizedContext.getString(R.string.npres_download_progress)
            NUIObdNXLog.sendLocalPushLog(appName, message)
            // Removes an earlier result notification so it does not stay next to the new progress
            // one.
            notificationManager.cancel(COMPLETE_NOTIFICATION_ID)
            val notification =
                NUIObdNotify().getForegroundNotification(applicationContext, CHANNEL_ID)
            setForeground(ForegroundInfo(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC))
        } catch (e: Exception) {
            e.printStackTrace()
            return processDownloadFailure(e)
        }

        // Download task
        return withContext(Dispatchers.IO) {
            try {
                // Run an async job for each resource in the list.
                resourcePatchStartTime = System.currentTimeMillis()
                downloadJob.start()
                // The async jobs are children of this withContext scope: the first one to fail
                // cancels the others, and awaitAll rethrows that failure into the catch below.
                requestsDownloadResources.map { resource ->
                    async { // At most MAX_CONCURRENT_DOWNLOADS jobs hold a permit at once
                        val resourcePair = semaphore.withPermit {
                            downloadResource(resource)
                        }
                        // This only runs after downloadResource has returned, so a failed resource
                        // stays in NUIObd.downloadResources. Resources finish on several IO
                        // threads at once, and both lists are plain ArrayLists: one at a time.
                        synchronized(downloadResultList) {
                            NUIObd.downloadResources.remove(resource)
                            downloadResultList.add(DownloadResult.Success(resource, resourcePair))
                        }
                    }
                }.awaitAll() // Wait for all coroutines to finish
                return@withContext processDownloadComplete()
            } catch (e: Throwable) {
                e.printStackTrace()
                // A cancellation that carries a cause is reported as that cause; a plain
                // cancellation is passed on and becomes a generic DownloadFailed.
                val exception = if (e is CancellationException) (e.cause ?: e) else e
                return@withContext processDownloadFailure(exception)
            } finally {
                // Runs on every path, including errors and cancellation of the worker.
                downloadJob.shutdown()
            }
        }
    }

    /**
     * Downloads the delta objects if deltaInfo is set, otherwise the full objects, into one file
     * in the download directory named by the encoding name. Each Success callback inflates one
     * object into the temp directory, checks its hash and writes it into that file. The callback
     * that completes the last object applies the file, updates the manifest and resumes with the
     * (name, path) pair, and any error resumes with an exception.
     */
    suspend fun downloadResource(
        resourceInfo: NUIObdDownloadResourceInfo
    ): Pair<String, String> {
        val pipeline = resourceInfo.run {
            val deltaPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.DOWNLOAD)
            val tempPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.TEMP)
            val targetObjects = deltaInfo ?: objects
            val isDelta = deltaInfo != null
            val downloadFile = NUIObdFile(deltaPath, resourceEncodingName, isCreate = true)
            // Atomic, so the callback whose increment returns targetObjects.size is the only one
            // to apply the resource: with 4 objects, only the call that moves the count from 3 to
            // 4 goes on to applyResource.
            var downloadObjectsComplete = AtomicInteger(0)
            // Resuming a continuation twice throws IllegalStateException; this flag lets only the
            // first success or error resume it, and later callbacks are ignored.
            val hasResumed = AtomicBoolean(false)
            suspendCancellableCoroutine { cont ->
                ToyLog.dd("Request download job : $resourceName")
                downloadJob.submit(targetObjects, url, resourceEncodingName, isDelta, resourceInfo.diffReleaseHash, object : DownloadJobListener {
                    override fun onProgress(result: DownloadJobResult) {
                        when(result) {
                            is DownloadJobResult.Success -> {
                                try {
                                    val downloadObjectFile = NUIObdFile(tempPath, result.objectFileName)
                                    // A file left over from an earlier try is replaced by an empty
                                    // one before inflating.
                                    if(downloadObjectFile.exists()) {
                                        downloadObjectFile.deleteSafely()
                                        downloadObjectFile.createNewFile()
                                    }
                                    val objectsHash = result.compressedFile.inflate(downloadObjectFile) // Unzip
                                    // inflate returns the hash of the inflated data, and it must
                                    // match the hash in the object's entry.
                                    if(objectsHash != result.resourceObject.hash) { // Hash validation
                                        result.compressedFile.deleteSafely()
                                        downloadObjectFile.deleteSafely()
                                        throw NUIError(NUIObdErrorCode.DownloadDecompressedFailed.code, localizedContext.getString(R.string.npres_resource_patch_diff_create_failed))
                                    }
                                    // Write the object at its offset (32 MB per object index)
                                    downloadFile.write(result.resourceObject.index * 33554432L, downloadObjectFile)
                                    result.compressedFile.deleteSafely()
                                    downloadObjectFile.deleteSafely()
                                    if(downloadObjectsComplete.incrementAndGet() == targetObjects.size) {
                                        ToyLog.dd("Objects download complete : ${resourceEncodingName}(${targetObjects.size})")
                                        val applyResult = applyResource(isDelta, resourceName, downloadFile, verificationHash)
                                        finalize(resourceEncodingName, groupName)
                                        // isActive is false once the coroutine has been cancelled,
                                        // and then the result is dropped.
                                        if (cont.isActive && hasResumed.compareAndSet(false, true)) {
                                            cont.resume(applyResult)
                                        }
                                    }
                                } catch (e: Throwable) {
                                    // A no-space error anywhere in the cause chain becomes
                                    // NotEnoughStorage, so that processDownloadFailure frees
                                    // space; any other error is logged and passed on as it is.
                                    if (cont.isActive && hasResumed.compareAndSet(false, true)) {
                                        cont.resumeWithException(
                                            if (e.isNoSpaceException()) {
                                                NUIError(NUIObdErrorCode.NotEnoughStorage.code, localizedContext.getString(R.string.npres_resource_patch_storage_not_enough))
                                            } else {
                                                NUIObd.functionErrorPlexLog(error = e)
                                                e
                                            }
                                        )
                                    }
                                }
                            }
                            is DownloadJobResult.Failure -> {
                                // Fail the resource if the download fails
                                ToyLog.dd("DownloadJobResult.Failure ${result.error}")
                                // The job's error is passed on unchanged as the resource failure.
                                if (cont.isActive && hasResumed.compareAndSet(false, true)) {
                                    cont.resumeWithException(result.error)
                                }
                            }
                        }
                    }
                })
            }
        }
        return pipeline
    }
}

/**
 * Walks the cause chain: an IOException whose cause is an ErrnoException with ENOSPC gives true,
 * and the chain ending in a null cause gives false.
 */
fun Throwable.isNoSpaceException(): Boolean {
    if (this is ErrnoException && errno == OsConstants.ENOSPC) {
        return true
    }
    return cause?.isNoSpaceException() ?: false
}
