/*
 * Drives on-demand resource delivery for the app: it fetches game information and manifests,
 * compares a live manifest with the local one, builds lists of resources to download or delete,
 * and starts a WorkManager download job. All shared state lives in this singleton's mutable
 * fields, such as gameInformation, liveManifest, localManifest, diffManifestMap, downloadResources
 * and buildVersionStatus, which the public entry points and package-level helpers read and write
 * from IO coroutines. The order of calls matters. gameInformation must be set before
 * checkBuildVersion and downloadResource run. getManifestInformation loads the manifests before
 * checkResource and analyzeResource fill downloadResources. downloadResource refuses to start
 * while that list is empty or the build status is ERROR or UPDATE_NEEDED. Lifecycle hooks
 * registered in init cancel leftover download work and pick up deep-link parameters.
 */
package com.callalin.platform.ui.obd

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.gson.reflect.TypeToken
import com.callalin.core_ktx.core.android.NXPActivityLifecycleCallbackAdapter
import com.callalin.core_ktx.core.android.NXPActivityLifecycleCallbackManager
import com.callalin.core_ktx.core.android.NXPApplicationLifeCycleManager
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core_ktx.core.extensions.base64DecodeStr
import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.core_ktx.core.extensions.isDigitsOnly
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.log.model.OBD
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.obd.response.NXPGetGameInformationResponse
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.obd.NXPObd
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.obd.file.NUIObdFile
import com.callalin.platform.ui.obd.log.NUIObdNXLog
import com.callalin.platform.ui.obd.log.NUIObdPlexLog
import com.callalin.platform.ui.obd.manifest.FileEntry
import com.callalin.platform.ui.obd.manifest.NUIObdManifestInfo
import com.callalin.platform.ui.obd.model.NUIObdDownloadInformation
import com.callalin.platform.ui.obd.worker.NUIObdDispatchLocalPushWorker
import com.callalin.platform.ui.obd.worker.NUIObdDownloadSharedFlow
import com.callalin.platform.ui.obd.worker.NUIObdDownloadWorker
import com.callalin.platform.ui.obd.worker.NUIObdNotify
import com.callalin.platform.ui.obd.worker.NUIObdTaskSwipeDetectorService
import com.callalin.platform.ui.obd.worker.resource.NUIObdDownloadResourceInfo
import com.callalin.platform.ui.obd.worker.resource.NUIObdResourceObject
import com.callalin.platform.ui.util.NUILocaleManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.resume

/**
 * Kotlin initializes an object on first access, so the init block and its callback registrations
 * run once, the first time any member of NUIObd is touched.
 */
@ExcludeFromDocs
object NUIObd {
    init {
        // Hands initLifecycle to the application lifecycle manager, which calls it with the
        // Application whenever that manager dispatches.
        NXPApplicationLifeCycleManager.addApplicationLifecycleCallbacks { application ->
            initLifecycle(application)
        }

        // Activity Started / Destroyed
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(object : NXPActivityLifecycleCallbackAdapter() {
            override fun onActivityDestroyed(activity: Activity) {
                // Only a finishing activity cancels the download job, not one destroyed for
                // recreation. The third argument also sets isApplicationFinishing to true.
                if (activity.isFinishing) {
                    ToyLog.dd("onActivityDestroyed activity finishing!!")
                    workerCancel(activity.applicationContext, GS_DOWNLOAD_WORKER, true)
                }
            }

            override fun onActivityStarted(activity: Activity) {
                // Each activity start passes its launch intent to handleIntent, so environment and
                // webToken follow whatever deep link started the current activity.
                ToyLog.d(OBD.OBD, "onActivityStarted activity:" + activity)
                handleIntent(activity.intent)
            }
        })
    }

    /**
     * Unique work name of the download job. downloadResource enqueues it with KEEP, and
     * initLifecycle, the destroy hook and workerCancel's default cancel it.
     */
    private const val GS_DOWNLOAD_WORKER = "GSDownloadWorker"
    /**
     * Tag placed on both the download request and the Wi-Fi notification request.
     */
    private const val GS_ONE_BUILD_DEPLOY = "GSOneBuildDeploy"
    /**
     * Unique work name of the Wi-Fi reminder job. downloadResource cancels it because a download
     * is starting anyway.
     */
    private const val GS_WIFI_CONNECT_NOTIFY_WORKER = "GSWifiConnectNotifyWorker"

    /**
     * Wall-clock millis of the last posted progress notification. notifyDownloadProgress uses it
     * for throttling.
     */
    private var notifyProgressTime = 0L
    /**
     * Coroutine collecting the progress of the current download. Each downloadResource call
     * cancels it before launching a new one, so only one collector runs at a time.
     */
    private var sharedFlowCollectJob: Job? = null
    /**
     * WorkInfo LiveData of the latest download request, kept so its observers can be removed
     * before the next request is observed.
     */
    private var workInfoObserve: LiveData<*>? = null

    private fun initLifecycle(application: Application) {
        ToyLog.dd("NUIObd ApplicationLifecycleCallbacks, application: $application")
        // Guarded so that leftover download work from an earlier run is cancelled only when
        // WorkManager is already set up. Otherwise WorkManager.getInstance is not called here at
        // all.
        if (WorkManager.isInitialized()) {
            // The default third argument resets isApplicationFinishing to false at startup.
            workerCancel(application.applicationContext, GS_DOWNLOAD_WORKER)
        }
        NUIObdStateMachine.setApplicationContext(application.applicationContext)
        NUIObdPlexLog.retransmitPlexLog(application.applicationContext)
    }

    /**
     * GetGameInformation API 로 부터 받아온 게임 정보
     */
    internal var gameInformation: NXPGetGameInformationResponse? = null

    /**
     * LiveManifest 정보
     */
    var liveManifest: NUIObdManifestInfo? = null

    /**
     * LocalManifest 정보
     */
    var localManifest: NUIObdManifestInfo = NUIObdManifestInfo()

    /**
     * Delta Live Manifest map
     */
    val diffManifestMap: MutableMap<String, NUIObdManifestInfo?> = LinkedHashMap()

    // 현재 접속한 환경 ( server )
    internal var environment: String = ""

    // 딥링크 Query Parameter(token) 에서 받아옴
    internal var webToken: String = ""

    // Download 필요한 리소스 목록
    val downloadResources: MutableList<NUIObdDownloadResourceInfo> = ArrayList()

    // Delete 필요한 리소스 목록
    val deleteResources: MutableList<NUIObdDownloadResourceInfo> = ArrayList()

    /**
     * Written only by workerCancel in this object. It is true only after a cancellation triggered
     * by a finishing activity, and any later cancel sets it back to false.
     */
    internal var isApplicationFinishing = false

    /**
     * The status ints are what checkBuildVersion hands to its callback: -1 when gameInformation is
     * missing, 0 up to date, 1 for a mandatory update, 2 for an optional one.
     */
    internal enum class BuildVersionStatus(val status: Int) {
        ERROR(-1),
        LATEST(0),
        UPDATE_NEEDED(1),
        UPDATE_AVAILABLE(2)
    }

    /**
     * The ints are reported through the resource check callbacks. analyzeResource returns Latest
     * when nothing needs fetching, UpdateNeeded when an entry was queued, and ERROR when no live
     * manifest or entry exists or the name escapes the resource folder.
     */
    enum class ResourceStatus(val status: Int) {
        ERROR(-1),
        Latest(0),
        UpdateNeeded(1)
    }

    /**
     * Default market or application ID for the plex log helpers below. initializeProperty clears
     * it.
     */
    internal var applicationId: String = ""

    /**
     * 빌드 버전 최신 여부
     */
    internal var buildVersionStatus: BuildVersionStatus = BuildVersionStatus.ERROR

    /**
     * Aggregate totals for the pending download. downloadResource reads totalBytes for the storage
     * check and sends totalBytes and totalFileCount in the start log. initializeProperty replaces
     * it with a fresh instance.
     */
    var downloadInformation = NUIObdDownloadInformation()

    /**
     * Group names reported with the download start log. initializeProperty does not clear them.
     */
    var downloadGroups: MutableSet<String> = mutableSetOf()

    /**
     * 초기화 함수 입니다.
     *
     * GetGameInformation API 호출 등을 진행합니다.
     *
     * @param applicationContext Context
     * @param applicationId 게임 에이전트 식별자
     * @param listener 성공 또는 실패 시 콜백 ( callback(성공 여부, 에러 코드, 메시지) )
     */
    fun initialize(applicationContext: Context, applicationId: String, listener: (Int, String, String) -> Unit) {
        // Runs on a new IO scope that nothing cancels. The listener is called from inside
        // initializeObd, and a detail that is not a String reaches it as an empty string.
        CoroutineScope(Dispatchers.IO).launch {
            initializeObd(applicationContext, applicationId) { code, message, detail -> listener(code, message, detail as? String ?: "") }
        }
    }

    /**
     * 리소스 존재 여부를 확인합니다.
     *
     * @param applicationContext Context
     * @param groups 확인할 그룹명
     * @param onProgress 리소스 파일 확인마다 호출될 콜백. 인자로 확인 완료 개수, 전체 파일 개수를 전달합니다.
     * @param onResult 리소스 확인이 완료된 후 호출될 최종 콜백. 리소스 상태, 에러 코드, 메시지, 그룹별 상태를 전달합니다.
     */
    fun checkResource(
        applicationContext: Context,
        groups: Array<String>,
        progressCallback: (Int, Int) -> Unit,
        callback: (Int, String, Int, String) -> Unit
    ) {
        // Fire-and-forget IO launch that forwards to the package-level checkResource with its
        // arguments reordered. Callbacks are invoked from that coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            com.callalin.platform.ui.obd.checkResource(groups, applicationContext, callback, progressCallback)
        }
    }

    /**
     * 리소스 버전을 확인합니다.
     * IO Thread 에서 진행됩니다.
     *
     * @param applicationContext Context
     * @param groups 확인할 그룹명
     * @param onResult 리소스 확인이 완료된 후 호출될 콜백. 리소스 상태(-1은 에러, 0은 최신, 1은 업데이트 필요), 에러 코드, 메시지를 전달합니다.
     */
    fun checkResourceVersion(
        applicationContext: Context,
        groups: Array<String>,
        onResult: (Int, Int, String) -> Unit
    ) {
        // Same pattern as checkResource: an untracked IO coroutine that delegates to the
        // package-level checkResourceVersion.
        CoroutineScope(Dispatchers.IO).launch {
            com.callalin.platform.ui.obd.checkResourceVersion(groups, applicationContext, onResult)
        }
    }

    fun checkBuildVersion(applicationContext: Context, callback: (Int, String) -> Unit) {
        // Reads gameInformation synchronously, so the result is only meaningful once
        // initialization has stored the response.
        val buildUpdateStatus = if (gameInformation != null) {
            ToyLog.dd("MandatoryVersion : ${gameInformation?.mandatoryBuildVersion} / OptionalVersion : ${gameInformation?.optionalBuildVersion}")
            // Mandatory is tested first, so it wins. With appVersionCode 105: mandatory "106" and
            // optional "107" give UPDATE_NEEDED; mandatory "100" and optional "107" give
            // UPDATE_AVAILABLE; both "105" give LATEST.
            when {
                isBuildUpdateNeeded(gameInformation!!.mandatoryBuildVersion) -> {
                    BuildVersionStatus.UPDATE_NEEDED
                }
                isBuildUpdateNeeded(gameInformation!!.optionalBuildVersion) -> {
                    BuildVersionStatus.UPDATE_AVAILABLE
                }
                else -> {
                    BuildVersionStatus.LATEST
                }
            }
        } else {
            ToyLog.e(OBD.OBD, "Game information has not been initialized.")
            BuildVersionStatus.ERROR
        }

        // Stored for downloadResource. ERROR and UPDATE_NEEDED block downloads there, while
        // UPDATE_AVAILABLE lets them proceed.
        buildVersionStatus = buildUpdateStatus

        functionResultPlexLog(NUIObdPlexLog.PlexLogFunction.CheckBuildVersion) { json ->
            json.put("build_version_status", buildVersionStatus.toString())
        }

        // Every non-LATEST status, ERROR and UPDATE_AVAILABLE included, gets the same localized
        // update-required text. LATEST gets an empty string.
        val errorMessage =
            if (buildUpdateStatus != BuildVersionStatus.LATEST) NUILocaleManager.localizedContext(applicationContext).getString(
                R.string.npres_update_required_common
            ) else ""
        callback.invoke(buildUpdateStatus.status, errorMessage)
    }

    internal fun notifyDownloadResult(applicationContext: Context, message: String) {
        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Uses a fixed notification ID, distinct from the progress one, so repeated results
        // replace each other instead of stacking.
        notificationManager.notify(
            202021,
            NUIObdNotify().getDownloadResultNotification(
                applicationContext,
                "download_progress_channel",
                message
            )
        )
    }

    internal fun notifyDownloadProgress(applicationContext: Context, information: NUIObdDownloadInformation) {
        val curTime = System.currentTimeMillis()
        // Throttle: a notification is posted only if more than 1200 ms have passed since the last
        // one. Updates in between are dropped, including possibly the final one.
        if (curTime - notifyProgressTime > 1200L) {
            // Notification progress takes Ints, so totals above Int.MAX_VALUE are scaled down. For
            // example, 2,500,000,000 of 5,000,000,000 bytes become 250,000 of 500,000, which is
            // still 50 percent.
            val divider = if (information.totalBytes > Integer.MAX_VALUE) 10000.0 else 1.0
            val downloadedBytes = (information.downloadedBytes / divider).toInt()
            val totalBytes = (information.totalBytes / divider).toInt()
            // Capped at 100 in case downloadedBytes runs ahead of totalBytes.
            val percent = (downloadedBytes.toFloat() / totalBytes.toFloat() * 100.0f).coerceAtMost(100f)
            val context = NUILocaleManager.localizedContext(applicationContext)
            val contentTitle = String.format(
                Locale.getDefault(),
                context.getString(R.string.npres_download_progress),
                percent
            )
            val notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Posted under a fixed ID, so each update replaces the previous progress notification.
            notificationManager.notify(
                202020,
                NUIObdNotify().getProgressNotification(
                    applicationContext,
                    "download_progress_channel",
                    contentTitle,
                    downloadedBytes,
                    totalBytes
                )
            )
            // The timestamp is updated only when a notification was actually posted.
            notifyProgressTime = curTime
        }
    }

    /**
     * 리소스를 다운로드 합니다.
     *
     * @param applicationContext Context
     * @param onProgress 다운로드 진행 중 호출될 콜백.
     * @param onDownloaded 모든 리소스 오브젝트 다운로드가 완료된 후 호출될 콜백.
     * @param onSuccess 리소스 작업 성공 후 콜백.
     * @param onFailure 리소스 작업 실패 시 호출될 콜백.
     *
     */
    fun downloadResource(
        applicationContext: Context,
        progressCallback: (String) -> Unit,
        downloadedCallback: (String, String) -> Unit,
        doneCallback: (Map<String, String>, String) -> Unit,
        errorCallback: (NUIError) -> Unit
    ) {
        // Every early return below goes through this wrapper, so each failure is logged as a
        // DownloadResource result before the caller's errorCallback sees it.
        val onError: (error: NUIError) -> Unit = { error ->
            functionResultErrorPlexLog(NUIObdPlexLog.PlexLogFunction.DownloadResource, error)
            errorCallback.invoke(error)
        }

        // A local snapshot gives a smart-cast non-null value for the rest of the method. The same
        // instance goes to startDownloadResource even if initializeProperty clears the field
        // later.
        val gameInformation = NUIObd.gameInformation
        if (gameInformation == null) {
            ToyLog.e(OBD.OBD, "Game information has not been initialized.")
            onError(NUIError(
                NUIObdErrorCode.Uninitialized.code,
                NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_common_api_integration_error)
            ))
            return
        }

        // 빌드 업데이트 필요여부 확인
        if (buildVersionStatus == BuildVersionStatus.ERROR || buildVersionStatus == BuildVersionStatus.UPDATE_NEEDED) {
            // ERROR also blocks, so checkBuildVersion must have run against loaded game
            // information before a download is allowed.
            onError(
                NUIError(
                    NUIObdErrorCode.BuildUpdateNeeded.code,
                    NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_update_required_common)
                )
            )
            return
        }

        if (downloadResources.isEmpty()) {
            // An empty list means the resource analysis queued nothing, or has not run yet. This
            // is reported as a manifest failure.
            onError(
                NUIError(
                    NUIObdErrorCode.DownloadManifestFailed.code,
                    NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_common_error_unknown)
                )
            )
            return
        }

        // 다운로드 공간 여부 확인
        if (!NUIObdFile.isEnoughSpaceAvailable(applicationContext, downloadInformation.totalBytes, gameInformation.freeSpaceRatio ?: 1f)) {
            // freeSpaceRatio falls back to 1f when the response leaves it null.
            onError(
                NUIError(
                    NUIObdErrorCode.NotEnoughStorage.code,
                    NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_resource_patch_storage_not_enough)
                )
            )
            return
        }

        // Cancelling also resets isApplicationFinishing to false, because of workerCancel's
        // default argument.
        workerCancel(applicationContext, GS_WIFI_CONNECT_NOTIFY_WORKER)

        // 이전 DownloadWorker 진행상황 collect Job 종료
        sharedFlowCollectJob?.cancel("DownloadWorker finished")
        // The collector runs in the process lifecycle scope rather than an activity's, so it is
        // not cut off when the calling activity is recreated.
        val owner = ProcessLifecycleOwner.get()
        sharedFlowCollectJob = owner.lifecycleScope.launch {
            // Wraps doneCallback so that a null version arrives as an empty string.
            startDownloadResource(progressCallback, applicationContext, downloadedCallback, onError, { files, version -> doneCallback(files, version.orEmpty()) }, gameInformation)
        }

        // DownloadWorker 진행상황 SharedFlow 초기화
        NUIObdDownloadSharedFlow.initialize()

        // NXLog Event 전송 -> Download Start Log
        NUIObdNXLog.sendDownloadStartLog(downloadInformation.totalBytes, downloadInformation.totalFileCount, NUIObdFile.getSpaceAvailable(applicationContext), downloadGroups)

        val intent = Intent(applicationContext, NUIObdTaskSwipeDetectorService::class.java)
        // Started with startService next to the worker. Nothing in this method stops it.
        applicationContext.startService(intent)

        // Linear backoff means a worker that asks for a retry waits 10 s, then 20 s, 30 s and so
        // on. The worker reads the manifestName input to know which live manifest it serves.
        val workRequest = OneTimeWorkRequest.Builder(NUIObdDownloadWorker::class.java).apply {
            setInputData(
                Data.Builder().apply {
                    putString("manifestName", gameInformation.manifestName)
                }.build()
            )
            addTag(GS_ONE_BUILD_DEPLOY)
            setBackoffCriteria(BackoffPolicy.LINEAR, 10L, TimeUnit.SECONDS)
        }.build()
        // With KEEP, if download work under this unique name is already enqueued or running, this
        // request is dropped and the existing job continues.
        WorkManager.getInstance(applicationContext)
            .enqueueUniqueWork(GS_DOWNLOAD_WORKER, ExistingWorkPolicy.KEEP, workRequest)

        // Detaches the observer of the previous request first, so only one WorkInfo logger stays
        // attached to the process owner.
        workInfoObserve?.removeObservers(owner)
        val workObserve = WorkManager.getInstance(applicationContext).getWorkInfoByIdLiveData(workRequest.id)
        workInfoObserve = workObserve
        // This observer only logs state changes. The caller's callbacks are driven from
        // startDownloadResource.
        workObserve.observe(owner) { info ->
            if (info != null) {
                ToyLog.dd("Download WorkInfo.State." + info.state.name)
            }
        }
    }

    /**
     * 리소스 유효성을 확인합니다.
     *
     * @param applicationContext Context
     * @param groups 확인할 그룹명
     * @param onProgress 리소스 파일 확인마다 호출될 콜백. 인자로 확인 완료 개수, 전체 파일 개수를 전달합니다.
     * @param onResult 확인 완료 후 호출될 콜백. 리소스 상태와 메시지를 전달합니다.
     */
    fun validateResource(
        applicationContext: Context,
        groups: Array<String>,
        progressCallback: (Int, Int) -> Unit,
        callback: (Int, String) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            com.callalin.platform.ui.obd.validateResource(callback, applicationContext, groups, progressCallback)
        }
    }

    /**
     * Shared by live and diff manifest downloads. A Gson exception and a null parse result both
     * become a LiveManifestFailed NXPError wrapped in Result.failure.
     */
    private fun byteStreamToManifest(
        applicationContext: Context,
        manifestData: ByteArrayOutputStream
    ): Result<NUIObdManifestInfo> {
        // Kotlin's String(ByteArray) decodes as UTF-8.
        val jsonString = String(manifestData.toByteArray())
        ToyLog.dd("[Manifest Json]: $jsonString")
        val orginalJsonString = jsonString.orEmptyJsonString()
        val manifestInfo: NUIObdManifestInfo? = try {
            NXPJsonUtil.serializeNullsGson.fromJson(orginalJsonString, object : TypeToken<NUIObdManifestInfo>() {}.type)
        } catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "NXPJsonUtil.fromObject exception $e\n originalJsonString:$orginalJsonString")
            null
        }
        return if (manifestInfo != null) {
            Result.success(manifestInfo)
        } else {
            Result.failure(
                NXPError(
                    NUIObdErrorCode.LiveManifestFailed.code,
                    NUILocaleManager.localizedContext(applicationContext)
                        .getString(R.string.npres_common_error_unknown)
                )
            )
        }
    }

    /**
     * Compares two group maps by hash. A null on either side means update needed, and so does a
     * size mismatch. Otherwise every live key must map to a local entry with the same hash, so
     * live {a:h1, b:h2} against local {a:h1, b:h3} returns true.
     */
    internal fun isResourceUpdateNeeded(
        liveGroups: Map<String, FileEntry>?,
        localGroups: Map<String, FileEntry>?
    ): Boolean {
        if (liveGroups == null) return true
        if (localGroups == null) return true
        if (liveGroups.size != localGroups.size) return true
        for ((liveKey, liveValue) in liveGroups) {
            // A key missing locally gives null, which never equals a live hash, so it also counts
            // as a change. Together with the size check this also covers extra local keys.
            if (localGroups[liveKey]?.hash != liveValue.hash) {
                return true
            }
        }
        return false
    }

    fun isBuildUpdateNeeded(targetVersion: String): Boolean {
        val currentVersion = NXToyCommonPreferenceController.getInstance().appVersionCode
        // An equal version does not need an update. With appVersionCode 105, target "106"
        // gives true and "105" gives false. A target that is not all digits never requires an
        // update.
        return targetVersion.isDigitsOnly() && currentVersion < Integer.parseInt(targetVersion)
    }

    fun registerForWiFiConnectedNotification(
        applicationContext: Context,
        message: String,
        initialDelay: Long
    ) {
        // The worker reads the message back under the pushMessage key.
        val data = Data.Builder().apply {
            putString("pushMessage", message)
        }.build()

        val constraints = Constraints.Builder().apply {
            // The job runs only on an unmetered network, such as Wi-Fi, and no earlier than
            // initialDelay minutes after enqueueing.
            setRequiredNetworkType(NetworkType.UNMETERED)
        }.build()

        val workRequest =
            OneTimeWorkRequest.Builder(NUIObdDispatchLocalPushWorker::class.java).apply {
                setInputData(data)
                setConstraints(constraints)
                addTag(GS_ONE_BUILD_DEPLOY)
                try {
                    // 지연 시간 설정에 실패하면 지연 없이 등록
                    setInitialDelay(initialDelay, TimeUnit.MINUTES)
                } catch (t: Throwable) {
                    ToyLog.dd(t.toString())
                }
            }.build()
        // With KEEP, a second registration while one is still pending is ignored, so the first
        // message and delay stay in effect. downloadResource cancels this job when a download
        // starts.
        WorkManager.getInstance(applicationContext)
            .enqueueUniqueWork(GS_WIFI_CONNECT_NOTIFY_WORKER, ExistingWorkPolicy.KEEP, workRequest)
    }

    fun openStore(applicationContext: Context) {
        // Does nothing, apart from logging, when gameInformation or its buildUpdateUrl is missing
        // or empty.
        val marketUrl = gameInformation?.buildUpdateUrl ?: ""
        if (marketUrl.isEmpty()) {
            ToyLog.e(OBD.OBD, "There is no market URL information in gameInformation.")
            return
        }
        val marketUri = Uri.parse(marketUrl)
        val intent = Intent(Intent.ACTION_VIEW, marketUri)
        // NEW_TASK is required because the activity is started from an application context rather
        // than from an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        applicationContext.startActivity(intent)
    }

    /**
     * OBD 루트 폴더 삭제
     */
    fun removeAllResource(applicationContext: Context): Boolean {
        // Deletes the whole OBD root on disk. In-memory manifests and resource lists are not
        // touched here.
        val obdFile = NUIObdFile(
            NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.OBD_ROOT)
        )

        val result = obdFile.deleteDirectory()

        // The deletion result is logged under the current applicationId before it is returned.
        functionResultPlexLog(NUIObdPlexLog.PlexLogFunction.RemoveAllResource, applicationId) { json ->
            json.put("result", result)
        }

        return result
    }

    /**
     * OBD Migration
     *
     * PUB 리소스 폴더가 있으면 OBD 리소스 경로로 옮기고 PUB 폴더를 삭제.
     */
    internal fun migration(applicationContext: Context): Boolean {
        // Three paths: the PUB root, the PUB resource folder inside it, and the OBD resource
        // folder it moves to.
        val pubPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.PUB_ROOT)
        val pubResourcePath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.PUB_RESOURCE)
        val obdResourcePath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.RESOURCE)

        val fileResource = NUIObdFile(pubResourcePath)
        // With no PUB resource folder there is nothing to migrate, which counts as success.
        if (!fileResource.exists()) {
            return true
        }

        // After a successful rename the result is whether the PUB root could be deleted. A failed
        // rename returns false and leaves PUB in place.
        return if (fileResource.renameDirectory(obdResourcePath)) {
            NUIObdFile(pubPath).deleteDirectory()
        } else {
            ToyLog.e(OBD.OBD, "Failed to delete PUB folder.")
            false
        }
    }

    fun onNewIntent(intent: Intent?) {
        // onActivityStarted reads activity.intent, which does not change on a new intent unless
        // the activity replaces it, so the host forwards new intents here.
        ToyLog.d(OBD.OBD, "NUIObd.onNewIntent")
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // Only URIs whose host is "path" are used. Both fields are overwritten, and a missing
        // parameter becomes an empty string. A link carrying server=qa and no token sets
        // environment to qa and clears any earlier webToken.
        intent?.let {
            ToyLog.d(OBD.OBD, "handleIntent intent:$intent")
            val uri = it.data
            if (uri != null && uri.host == "path") {
                val server: String? = uri.getQueryParameter("server")
                environment = server ?: ""

                val token: String? = uri.getQueryParameter("token")
                webToken = token ?: ""
            }
        }
    }

    /**
     * WorkManager 작업 취소
     *
     * @param applicationContext Context
     * @param uniqueWorkName 작업명
     * @param isFinishing 애플리케이션 종료 여부
     */
    fun workerCancel(context: Context, uniqueWorkName: String = GS_DOWNLOAD_WORKER, isTaskRemoved: Boolean = false) {
        ToyLog.dd("Cancel unique work : $uniqueWorkName")
        // Every cancel overwrites the flag. Only a true isTaskRemoved leaves it set.
        isApplicationFinishing = isTaskRemoved
        // Cancelling by unique name is a no-op when no such work exists.
        WorkManager.getInstance(context).cancelUniqueWork(uniqueWorkName)
    }

    /**
     * 리소스 관련 프로퍼티 초기화
     */
    internal fun initializeProperty() {
        // Clears per-check session state so a new initialization starts fresh. localManifest,
        // downloadGroups, environment and webToken are left unchanged.
        applicationId = ""
        gameInformation = null
        buildVersionStatus = BuildVersionStatus.ERROR
        liveManifest = null
        diffManifestMap.clear()
        downloadResources.clear()
        deleteResources.clear()
        downloadInformation = NUIObdDownloadInformation()
    }

    /**
     * 리소스 최신 여부 확인
     */
    internal suspend fun checkResource(
        context: Context,
        liveManifestInfo: NUIObdManifestInfo,
        liveManifestName: String,
        subGroupList: Array<String>,
        onProgress: (Int, Int) -> Unit
    ): Result<ResourceStatus> = suspendCancellableCoroutine { continuation ->

        val resourcePath = NUIObdFile.getSystemPath(context, NUIObdFile.Companion.Path.RESOURCE)

        // local directory 리소스 파일 목록( default )
        val localFileList = NUIObdFile.getFileList(resourcePath).toMutableList()

        // 리소스 버전 확인을 원하는 그룹 map
        val requestedGroups = subGroupList
            .associateWith { ResourceStatus.Latest }

        // 요청된 그룹 중 실재 유효한 sub group 목록만 포함하는 맵
        val validSubGroups = requestedGroups.filterKeys { key ->
            key in liveManifestInfo.getSubGroupsKeys()
        }

        // default 그룹을 포함하는 최종 결과 맵
        val subGroups = validSubGroups.toMutableMap()
        // The default group is always added as Latest, even when not requested, and requested
        // names absent from the live manifest are dropped. Requesting [hd, x] against live
        // subgroups {hd, voice} gives {hd: Latest, default: Latest}.
        subGroups["default"] = ResourceStatus.Latest

        // 파일마다 리소스 상태를 분석하고 그룹별 상태에 반영
        val onResourceChecked = NUIObdCheckResourceOnProgress(context, subGroups, onProgress)

        // 라이브 매니페스트에 없는 로컬 리소스는 삭제 목록에 추가하고 결과를 전달
        val onComplete = NUIObdCheckResourceOnComplete(localFileList, subGroups, context, subGroupList, continuation, liveManifestInfo, liveManifestName)

        // When the local manifest was not created locally, restoreManifest drives the same two
        // callbacks. Otherwise each live file is probed for existence directly below.
        if (!localManifest.isLocalCreated) {
            localManifest.restoreManifest(context, liveManifestInfo, subGroupList, onResourceChecked, onComplete)
        } else {
            // LiveManifest Default 그룹 파일 수 + Sub 그룹 파일 수
            var totalLiveFileCount = liveManifestInfo.files?.size ?: 0
            // Total is the default files plus the files of requested subgroups that exist in the
            // live manifest. With 10 default files and 5 in hd, progress runs from 1 to 15.
            liveManifestInfo.subGroups
                ?.filterKeys { groupName -> subGroupList.contains(groupName) }
                ?.values
                ?.forEach { group -> totalLiveFileCount += group.size }

            // One counter spans the default and subgroup passes, so the reported index rises
            // steadily toward the total.
            var liveFileIndex = 0
            // Default 그룹 파일 확인
            liveManifestInfo.files?.forEach { (encodingName, _) ->
                val fileName = encodingName.base64DecodeStr()
                // Manifest names are base64-encoded relative paths, decoded here to locate the
                // file under the resource folder. Only its existence is passed on, and an empty
                // group name marks the default group.
                val localFile = NUIObdFile(resourcePath + "/" + fileName)
                val localExists = localFile.exists()
                onResourceChecked.invoke(
                    totalLiveFileCount,
                    ++liveFileIndex,
                    encodingName,
                    localExists,
                    ""
                )
            }
            // Sub 그룹 파일 확인
            subGroupList.forEach { subGroupName ->
                liveManifestInfo.subGroups?.get(subGroupName)?.forEach { (encodingName, _) ->
                    val fileName = encodingName.base64DecodeStr()
                    val localFile = NUIObdFile(resourcePath + "/" + fileName)
                    val localExists = localFile.exists()
                    // Same probe as the default pass, but with the subgroup name so group-specific
                    // entries and diffs are used.
                    onResourceChecked.invoke(
                        totalLiveFileCount,
                        ++liveFileIndex,
                        encodingName,
                        localExists,
                        subGroupName
                    )
                }
            }
            // The continuation was handed only to onComplete, so this coroutine stays suspended
            // until it is resumed from there.
            onComplete.invoke()
        }
    }

    /**
     * 리소스 상태 분석
     */
    internal fun analyzeResource(
        context: Context,
        encodingName: String,
        localExists: Boolean,
        groupName: String
    ): ResourceStatus {
        // Without a live manifest nothing can be compared, so the result is ERROR.
        val liveManifest = this.liveManifest ?: return ResourceStatus.ERROR
        // The default group is stored under "default" in diffManifestMap. The value is null when
        // no diff manifest was found for the group.
        val diffManifest = diffManifestMap[groupName.ifEmpty { "default" }]

        val resourceRootPath = NUIObdFile.getSystemPath(context, NUIObdFile.Companion.Path.RESOURCE)
        // Canonical-path containment check. A decoded name such as "../x" that resolves outside
        // the resource folder is rejected with ERROR and never queued.
        if (!isInsideDirectory(resourceRootPath, encodingName.base64DecodeStr())) {
            ToyLog.e(OBD.OBD, "Resource file name is outside the resource folder : $encodingName")
            return ResourceStatus.ERROR
        }

        var liveFileEntry = liveManifest.getFileEntry(groupName, encodingName)
        // A name missing from the live manifest for this group is also ERROR.
        if (liveFileEntry == null) {
            ToyLog.dd("Not found live file entry : $encodingName(group = ${groupName.ifEmpty { "default" }})")
            return ResourceStatus.ERROR
        }
        var localFileEntry = localManifest.getFileEntry(groupName, encodingName)
        var diffFileEntry: FileEntry? = null

        // When the file is absent locally, the full live entry stays and is queued below, giving
        // UpdateNeeded.
        if (localExists) {
            // The entry is computed from the file on disk, stored in localManifest, and assigned
            // back through the callback.
            if (localFileEntry == null) {
                // 리소스가 존재하지만 LocalManifest 에 정보가 없을 경우 LocalFileEntry 생성
                ToyLog.dd("[analyzeResource] The resource exists locally, but there is no information in LocalManifest.")
                val resourcePath = NUIObdFile.getSystemPath(context, NUIObdFile.Companion.Path.RESOURCE)
                val fileName = encodingName.base64DecodeStr()
                localManifest.createFileEntry(resourcePath + "/" + fileName) {
                    localManifest.setFileEntry(groupName, encodingName, it)
                    localFileEntry = it
                }
            }
            // objects maps object index to hash. Equal maps mean every object matches, so nothing
            // is queued and the result is Latest.
            if (liveFileEntry.objects == localFileEntry?.objects) {
                // LiveFileEntry 와 LocalFileEntry 가 동일한 상태
                liveFileEntry = null
            } else {
                // If this group's diff manifest lists the file, the delta is checked in diff mode.
                // That returns null once the delta has been applied and verified, or an entry
                // holding the delta objects still missing.
                diffManifest?.let { diffManifest ->
                    diffManifest.getFileEntry(encodingName)?.let { entry ->
                        diffFileEntry = checkDownloadedResource(context, encodingName, entry, liveFileEntry!!.hash, true)
                    }
                }
                if (diffFileEntry != null) {
                    // The queued entry keeps only the live size and hash. The delta objects to
                    // fetch come from diffFileEntry, passed as delta info.
                    liveFileEntry = FileEntry(uncompressedSize = liveFileEntry!!.uncompressedSize, hash = liveFileEntry!!.hash)
                } else {
                    // LiveFileEntry 와 LocalFileEntry 가 다른 상태 및 full resource download 필요
                    // 로컬 리소스에서 동일한 오브젝트를 다운로드 폴더로 복사
                    copyResourceObject(context, encodingName, liveFileEntry!!, localFileEntry)
                    liveFileEntry = checkDownloadedResource(context, encodingName, liveFileEntry!!, liveFileEntry!!.hash)
                }
            }
        }

        liveFileEntry?.let {
            // The diff flag is true only when a delta entry exists.
            addDownloadResource(context, encodingName, it, groupName, diffFileEntry != null, diffFileEntry)
        }
        // A cleared liveFileEntry means the file is already current.
        return if (liveFileEntry == null) ResourceStatus.Latest else ResourceStatus.UpdateNeeded
    }

    private fun isInsideDirectory(basePath: String, fileName: String): Boolean {
        // Any exception, such as an IO error while canonicalizing, counts as outside.
        return runCatching {
            val base = File(basePath).canonicalFile
            val target = File(base, fileName).canonicalFile
            // Canonical paths collapse ".." and symlinks. The separator suffix means the base
            // itself, or a sibling such as "resource2" next to "resource", does not match.
            target.path.startsWith(base.path + File.separator)
        }.getOrDefault(false)
    }

    /**
     * Reuses unchanged 32 MB slices of an existing local file for an update. Each object whose
     * hash matches between live and local is copied to the same offset in the download file.
     */
    private fun copyResourceObject(
        context: Context,
        encodingName: String,
        liveFileEntry: FileEntry?,
        localFileEntry: FileEntry?
    ) {
        // Without both entries there is nothing to compare, so nothing is copied.
        liveFileEntry ?: return
        localFileEntry ?: return
        val systemPath = NUIObdFile.getSystemPath(context, NUIObdFile.Companion.Path.RESOURCE)
        val tempPath = NUIObdFile.getSystemPath(context, NUIObdFile.Companion.Path.DOWNLOAD)
        val fileName = encodingName.base64DecodeStr()
        val localExistFile = NUIObdFile(systemPath, fileName)
        if (localExistFile.exists()) {
            val copyToFile = NUIObdFile(tempPath, encodingName, true)
            liveFileEntry.objects.forEach { (index, hash) ->
                if (localFileEntry.objects[index] == hash) {
                    // 오브젝트 최대 크기(32MB) 단위 위치
                    val objectPosition = Integer.parseInt(index).toLong() * 33554432L
                    // The last object can be shorter. A local file of 80,000,000 bytes leaves
                    // 12,891,136 bytes at index 2, so that amount is copied. A non-positive value
                    // skips the object.
                    val availableBytes = localExistFile.length() - objectPosition
                    if (availableBytes > 0) {
                        val copyBytes = minOf(33554432L, availableBytes)
                        ToyLog.dd("Copy to $hash object($copyBytes)")
                        var copiedBytes = 0
                        // Copies in reads of up to 64 KB. An empty read ends this object early,
                        // and an IOException is logged and abandons only this object while the
                        // loop moves on to the next.
                        while (copiedBytes < copyBytes) {
                            val position = objectPosition + copiedBytes
                            try {
                                val byteArray = localExistFile.read(position, 65536L)
                                if (byteArray.isEmpty()) {
                                    break
                                }
                                copyToFile.write(position, byteArray, byteArray.size)
                                copiedBytes += byteArray.size
                            } catch (e: IOException) {
                                e.printStackTrace()
                                functionErrorPlexLog(error = e)
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks every live object missing, then removes those already present in the partial download
     * file or as object files in the temp folder, writing the latter into place. It returns null
     * when the assembled file verified and moved, the full liveFileEntry when verification failed,
     * and otherwise an entry of the remaining objects.
     */
    private fun checkDownloadedResource(
        applicationContext: Context,
        encodingName: String,
        liveFileEntry: FileEntry,
        releaseHash: String,
        isDiffResource: Boolean = false
    ): FileEntry? {
        val notExistsObjects = mutableMapOf<String, String>().apply { putAll(liveFileEntry.objects) }
        val notExistsObjectSizes = mutableMapOf<String, Long>().apply { putAll(liveFileEntry.objectSizes) }

        val downloadPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.DOWNLOAD)
        val tempDownloadFile = NUIObdFile(downloadPath, encodingName)
        if (tempDownloadFile.exists()) {
            // The hash list is positional: position i corresponds to object key i.toString() in
            // the live entry.
            tempDownloadFile.getObjectHashList().forEachIndexed { index, download ->
                if (liveFileEntry.objects[index.toString()] == download) {
                    ToyLog.dd("Objects already downloaded(from TempDownloadedResource) : $download")
                    notExistsObjects.remove(index.toString())
                    notExistsObjectSizes.remove(index.toString())
                }
            }
        }

        // temp 폴더에 받아둔 오브젝트 파일("이름.인덱스.해시[.compressed]") 재사용
        val tempPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.TEMP)
        // Temp names have the form encodedName.index.hash, optionally followed by .compressed. A
        // name with fewer than three dot-separated parts throws during destructuring and is
        // skipped by runCatching, and files of other resources are skipped by the name check.
        val fileList = NUIObdFile.getFileList(tempPath, false)
        fileList.forEach { objectVariable ->
            kotlin.runCatching {
                val (fileOBDResourceName, index, objectHash) = objectVariable.split(".")
                if (fileOBDResourceName != encodingName) return@runCatching
                val extension = objectVariable.substringAfterLast(".", "")
                // For a three-part name the last part is the hash, so only names ending in
                // .compressed take the first branch.
                if (extension == "compressed") {
                    val compressedFile = NUIObdFile(tempPath, objectVariable)
                    val objectSize = notExistsObjectSizes[index]
                    // Only a compressed file whose size equals the expected object size is used. A
                    // shorter partial file is left in place, and getDownloadedResourceSize
                    // measures it for resuming.
                    if ((objectSize != null) && (objectSize == compressedFile.length())) {
                        val decompressedFile = NUIObdFile(tempPath, "$fileOBDResourceName.$index.$objectHash.decompressed", true)
                        // inflate's return value is compared against the hash carried in the file
                        // name.
                        val deflateObjectHash = compressedFile.inflate(decompressedFile)
                        if (deflateObjectHash == objectHash) {
                            ToyLog.dd("Objects already downloaded(from .compressed) : $objectHash")
                            // Written at its 32 MB slot, so index 3 lands at offset 100,663,296.
                            tempDownloadFile.write(index.toInt() * 33554432L, decompressedFile)
                            notExistsObjects.remove(index)
                            notExistsObjectSizes.remove(index)
                        } else {
                            ToyLog.dd("Hash verification of already downloaded object failed. ($fileOBDResourceName.$index.$objectHash")
                        }
                        // Both temp files are removed whether or not the hash matched. A failed
                        // object stays in the missing set and is fetched again.
                        compressedFile.deleteSafely()
                        decompressedFile.deleteSafely()
                    }
                } else {
                    val file = NUIObdFile(tempPath, objectVariable)
                    // An uncompressed object file is verified by its object hash and deleted
                    // afterwards either way.
                    if (file.getObjectHash(0) == objectHash) {
                        ToyLog.dd("Objects already downloaded & inflate : $objectHash")
                        tempDownloadFile.write(index.toInt() * 33554432L, file)
                        notExistsObjects.remove(index)
                        notExistsObjectSizes.remove(index)
                    } else {
                        ToyLog.dd("Hash verification of already downloaded object failed. ($fileOBDResourceName.$index.$objectHash")
                    }
                    file.deleteSafely()
                }
            }
        }

        // Every object is accounted for, so the assembled file can be finalized.
        if (notExistsObjects.isEmpty()) {
            val systemPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.RESOURCE)
            val fileName = encodingName.base64DecodeStr()
            ToyLog.dd("This resource has already been downloaded - $fileName($encodingName)")

            var initialFile = tempDownloadFile
            // In diff mode the download file holds the delta, which is applied to the existing
            // resource to produce the new file. A missing resource or a failed apply deletes the
            // delta and returns the entry so it is fetched again.
            if (isDiffResource) {
                val resourcePath = NUIObdFile(systemPath, fileName)
                val deltaPath = NUIObdFile(downloadPath, fileName, true)
                if (!resourcePath.exists() || !deltaPath.applyDelta(resourcePath, tempDownloadFile)) {
                    tempDownloadFile.deleteSafely()
                    return liveFileEntry
                }
                initialFile = deltaPath
            }

            // The whole file must hash to releaseHash and move into the resource folder. Success
            // returns null, meaning up to date, while a failure deletes both files and requests
            // the full entry.
            return if ((initialFile.getObjectsHash() == releaseHash)
                && initialFile.moveTo("$systemPath/$fileName")
            ) {
                null
            } else {
                ToyLog.dd("Full resource hash verification or file move failed.")
                tempDownloadFile.deleteSafely()
                initialFile.deleteSafely()
                liveFileEntry
            }
        }
        // Sizes and hashes come from the live entry, but only the still-missing objects are
        // listed.
        return FileEntry(
            notExistsObjects,
            notExistsObjectSizes,
            liveFileEntry.uncompressedSize,
            liveFileEntry.compressedSize,
            liveFileEntry.hash
        )
    }

    /**
     * 삭제할 리소스 정보 추가
     */
    internal fun addDeleteResource(fileName: String) {
        ToyLog.dd("Add delete resource : $fileName")
        // Stores the plain name and its base64 form. Duplicate names are not filtered out.
        deleteResources.add(
            NUIObdDownloadResourceInfo(
                resourceName = fileName,
                resourceEncodingName = fileName.base64EncodeStr()
            )
        )
    }

    /**
     * 다운로드할 리소스 정보 추가
     */
    private fun addDownloadResource(
        applicationContext: Context,
        encodingName: String,
        fileEntry: FileEntry,
        groupName: String = "",
        isDiffResource: Boolean = false,
        diffFileEntry: FileEntry? = null
    ) {
        // 실재 Object 다운로드 시 사용되는 정보
        var resourceObjects = ArrayList<NUIObdResourceObject>()
        // For each object, totalSize comes from objectSizes, or 0 if absent. position is totalSize
        // minus the bytes of a partial compressed download, so a 1,000,000-byte object with
        // 400,000 bytes on disk gives 600,000.
        fileEntry.objects.forEach { (index, hash) ->
            fileEntry.objectSizes[index]?.toInt().let { size ->
                val totalSize = size ?: 0
                val downloadedSize = getDownloadedResourceSize(applicationContext, encodingName, index, hash)
                val position = totalSize - downloadedSize
                resourceObjects.add(NUIObdResourceObject(totalSize, position, Integer.parseInt(index), hash))
            }
        }

        // Diff resource object 목록(FileEntry 기준)
        var diffResourceObjects: ArrayList<NUIObdResourceObject>? = null
        // Delta objects are listed only in diff mode, and only while the resource to patch still
        // exists. Otherwise deltaInfo stays null.
        if (isDiffResource && (diffFileEntry != null)) {
            // 실재 리소스 파일 존재 유무 확인( 동일 파일 경로 )
            val systemPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.RESOURCE)
            val fileName = encodingName.base64DecodeStr()
            val resourceFile = NUIObdFile(systemPath, fileName)
            if (resourceFile.exists()) {
                val diffObjects = ArrayList<NUIObdResourceObject>()
                diffFileEntry.objects.forEach { (index, hash) ->
                    diffFileEntry.objectSizes[index]?.toInt().let { size ->
                        val totalSize = size ?: 0
                        val downloadedSize = getDownloadedResourceSize(applicationContext, encodingName, index, hash)
                        val position = totalSize - downloadedSize
                        diffObjects.add(NUIObdResourceObject(totalSize, position, Integer.parseInt(index), hash))
                    }
                }
                diffResourceObjects = diffObjects
            }
        }

        // Requires gameInformation to be set, since its setupFileUrl becomes the download URL.
        // diffReleaseHash is empty when there is no delta.
        downloadResources.add(
            NUIObdDownloadResourceInfo(
                url = gameInformation!!.setupFileUrl,
                resourceName = encodingName.base64DecodeStr(),
                resourceEncodingName = encodingName,
                decompressedSize = fileEntry.uncompressedSize.toLong(),
                diffReleaseHash = diffFileEntry?.hash ?: "",
                groupName = groupName,
                objects = resourceObjects,
                deltaInfo = diffResourceObjects,
                verificationHash = fileEntry.hash
            )
        )
    }

    private fun getDownloadedResourceSize(applicationContext: Context, encodingName: String, index: String, hash: String): Int {
        // Looks in the TEMP folder, where partial compressed objects are written under their
        // encodedName.index.hash.compressed names. The length is truncated to Int.
        val downloadPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.TEMP)
        val obdResourceFileCompressed = NUIObdFile(downloadPath, "$encodingName.$index.$hash.compressed")
        return if (obdResourceFileCompressed.exists()) {
            ToyLog.dd("${obdResourceFileCompressed.name} downloaded size : ${obdResourceFileCompressed.length().toInt()}")
            obdResourceFileCompressed.length().toInt()
        } else {
            0
        }
    }

    /**
     * 로컬 매니페스트 불러오기
     *
     * local directory 내에 저장된 매니페스트를 불러옴.
     */
    internal fun getLocalManifest(applicationContext: Context): Result<Boolean> {
        val manifestPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.MANIFEST)
        // When no bytes come back, "{}" is parsed instead, yielding a default manifest. Its empty
        // manifestName then makes getManifestInformation skip every diff download.
        val manifestData = NUIObdFile(manifestPath, "localManifest", true).readAll()
        val jsonString = if (manifestData.isEmpty()) {
            "{}"
        } else {
            String(manifestData)
        }
        val manifestInfo: NUIObdManifestInfo? = try {
            NXPJsonUtil.serializeNullsGson.fromJson(jsonString, object : TypeToken<NUIObdManifestInfo>() {}.type)
        } catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "NXPJsonUtil.fromObject exception $e\n originalJsonString:$jsonString")
            null
        }
        // Only a parse failure or a null result is an error, and in that case the previous
        // localManifest is kept.
        localManifest = manifestInfo ?: return Result.failure(
            NXPError(
                NUIObdErrorCode.LiveManifestFailed.code,
                NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_common_error_unknown)
            )
        )
        return Result.success(true)
    }

    internal suspend fun getGameInformation(
        context: Context,
        applicationId: String,
        environment: String,
        webToken: String
    ): Result<NXPGetGameInformationResponse> {
        // A new NXPObd client is created for each call.
        val toyOBD = NXPObd()
        val result =
            toyOBD.getGameInformation(applicationId, environment, webToken)
        return if (result.isSuccess) {
            Result.success(result.getOrThrow())
        } else {
            Result.failure(
                when ((result.exceptionOrNull() as NXPError).errorCode) {
                    NUIObdErrorCode.UnAuthorizedUser.code -> {
                        NXPError(
                            NUIObdErrorCode.UnAuthorizedUser.code,
                            NUILocaleManager.localizedContext(context).getString(R.string.npres_common_error_unknown)
                        )
                    }
                    else -> {
                        NXPError(
                            NUIObdErrorCode.NetworkFailed.code,
                            NUILocaleManager.localizedContext(context)
                                .getString(R.string.npres_common_error_network)
                        )
                    }
                }
            )
        }
    }

    private suspend fun getDiffManifest(context: Context, setupFileUrl: String, fileName: String): Result<NUIObdManifestInfo?> {
        val manifestData = ByteArrayOutputStream()
        // The whole manifest is downloaded from offset 0 into memory. The chunk callback returns
        // false when a write throws.
        val result = NXPObd().download(
            "$setupFileUrl/$fileName", 0L
        ) { byteArray, length ->
            try {
                manifestData.write(byteArray, 0, length)
                true
            } catch (t: Throwable) {
                false
            }
        }

        return if (result.isSuccess) {
            byteStreamToManifest(context, manifestData)
        } else {
            val error = (result.exceptionOrNull() as NXPError).also { ToyLog.dd(it.toString()) }
            when (error.errorCode) {
                // A missing diff file is not an error. It yields success with null, which is
                // stored in diffManifestMap so analyzeResource falls back to full downloads.
                NUIObdErrorCode.DownloadNotFound.code -> {
                    Result.success(null)
                }
                else -> {
                    // The original error text is kept as the detail of the NetworkFailed error.
                    Result.failure(
                        NXPError(
                            NUIObdErrorCode.NetworkFailed.code,
                            NUILocaleManager.localizedContext(context).getString(R.string.npres_common_error_network),
                            error.toString()
                        )
                    )
                }
            }
        }
    }

    internal suspend fun getManifest(context: Context, setupFileUrl: String, fileName: String): Result<NUIObdManifestInfo> {
        val manifestData = ByteArrayOutputStream()
        // Same in-memory download as getDiffManifest. The chunk callback returns false when a
        // write throws.
        val result = NXPObd().download(
            "$setupFileUrl/$fileName", 0L
        ) { byteArray, length ->
            try {
                manifestData.write(byteArray, 0, length)
                true
            } catch (t: Throwable) {
                false
            }
        }

        return if (result.isSuccess) {
            byteStreamToManifest(context, manifestData)
        } else {
            // Unlike getDiffManifest there is no not-found case. FileUrlFailed keeps its code, and
            // anything else becomes NetworkFailed.
            when ((result.exceptionOrNull() as NXPError).errorCode) {
                NUIObdErrorCode.FileUrlFailed.code -> {
                    Result.failure(
                        NXPError(
                            NUIObdErrorCode.FileUrlFailed.code,
                            NUILocaleManager.localizedContext(context).getString(R.string.npres_common_error_unknown)
                        )
                    )
                }
                else -> {
                    Result.failure(
                        NXPError(
                            NUIObdErrorCode.NetworkFailed.code,
                            NUILocaleManager.localizedContext(context).getString(R.string.npres_common_error_network)
                        )
                    )
                }
            }
        }
    }

    internal suspend fun getManifestInformation(
        context: Context,
        gameInformation: NXPGetGameInformationResponse,
        subGroups: Array<String>
    ): Result<Boolean> {
        // Manifests are fetched from setupFileUrl joined with a file name by a slash.
        val baseUrl = gameInformation.setupFileUrl
        val liveManifestName = gameInformation.manifestName

        // Live manifest download
        val resultLocalManifest = getManifest(context, baseUrl, liveManifestName).flatMap { manifest ->
            liveManifest = manifest
            getLocalManifest(context)
        }
        resultLocalManifest.exceptionOrNull()?.let { error ->
            ToyLog.dd((error as NXPError).toString())
            return Result.failure(error)
        }

        // Get diff manifest in default group.
        var diffManifest: Result<NUIObdManifestInfo?> = Result.success(null)
        // The default-group diff is fetched only when the local manifest has a name that differs
        // from the live one. Live "r20" and local "r18" request "r20-r18".
        if (localManifest.manifestName.isNotEmpty() && liveManifestName != localManifest.manifestName) {
            val fileName = "$liveManifestName-${localManifest.manifestName}"
            diffManifest = getDiffManifest(context, baseUrl, fileName)
            // Entries are added to diffManifestMap but never removed here. Only initializeProperty
            // clears it.
            diffManifest.onSuccess { diffManifestMap["default"] = it }
        }

        // Subgroup diffs are skipped when the default diff failed. Each subgroup uses its own
        // recorded version, and the first failure stops the loop.
        if (diffManifest.isSuccess) {
            // Get diff manifest in sub-groups.
            for (subGroup in subGroups) {
                val localSubGroupVersion = localManifest.getSubGroupVersion(subGroup)
                if (!localSubGroupVersion.isNullOrEmpty() && (liveManifestName != localSubGroupVersion)) {
                    val fileName = "$liveManifestName-$localSubGroupVersion"
                    diffManifest = getDiffManifest(context, baseUrl, fileName)
                    diffManifest.onSuccess { diffManifestMap[subGroup] = it }
                    if (diffManifest.isFailure) {
                        break
                    }
                }
            }
        }

        // Success maps to true, and the last failure is returned as is.
        return diffManifest.map { true }
    }

    /**
     * Kotlin's Result has no flatMap of its own. This one runs transform only on success and
     * otherwise forwards the exception unchanged.
     */
    private inline fun <T, R> Result<T>.flatMap(transform: (T) -> Result<R>): Result<R> {
        val exception = exceptionOrNull()
        return if (exception == null) transform(getOrThrow()) else Result.failure(exception)
    }

    /**
     * 실행 정보 조회
     *
     * 로컬 매니페스트를 불러온 뒤 빌드 버전 상태, 로컬 매니페스트명, 접속 환경을 전달합니다.
     */
    fun getExecutionInfo(applicationContext: Context, listener: (Int, String, String) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            // Runs on an untracked IO coroutine. Execution info that is not a String reaches the
            // listener as an empty string.
            requestExecutionInfo(applicationContext) { code, message, executionInfo -> listener(code, message, executionInfo as? String ?: "") }
        }
    }

    /**
     * 리소스 파일 경로를 전달합니다. 파일이 없으면 null 을 반환합니다.
     */
    fun getResourcePath(applicationContext: Context, fileName: String): String? {
        val resourceFile = NUIObdFile(NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.RESOURCE), fileName)
        // Returns null for an empty name, whatever exists on disk.
        return if (fileName.isNotEmpty() && resourceFile.exists()) resourceFile.path else null
    }

    /**
     * 함수 호출 로그.
     */
    fun functionCallPlexLog(plexLogFunction: NUIObdPlexLog.PlexLogFunction, applicationID: String = applicationId, groups: Array<String>? = null) {
        // with makes NUIObdPlexLog the receiver so its call function applies to the enum value.
        // environment is the value taken from the deep link.
        with(NUIObdPlexLog) { plexLogFunction.call(environment, applicationID, groups) }
    }

    fun functionResultPlexLog(plexLogFunction: NUIObdPlexLog.PlexLogFunction, marketId: String = applicationId, block: ((JSONObject) -> Unit)? = null) {
        // The optional block can add fields to the result JSON before it is logged.
        with(NUIObdPlexLog) { plexLogFunction.result(environment, marketId) { json ->
            block?.invoke(json)
        } }
    }

    fun functionResultErrorPlexLog(plexLogFunction: NUIObdPlexLog.PlexLogFunction, error: NUIError, applicationID: String = applicationId) {
        // The error is nested under the "error" key as an object holding its code and message.
        functionResultPlexLog(plexLogFunction, applicationID) { json ->
            json.put("error", NUIObdPlexLog.Error(error.code, error.message).toJsonObject())
        }
    }

    /**
     * marketId comes first and has a default, so callers pass error as a named argument, as
     * copyResourceObject does.
     */
    fun functionErrorPlexLog(marketId: String = applicationId, error: Throwable) {
        NUIObdPlexLog.error(environment, marketId, error)
    }
}
