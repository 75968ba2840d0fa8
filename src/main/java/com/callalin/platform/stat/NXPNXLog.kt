/*
 * Drives an analytics SDK (NXDAnalytics) from one singleton. When the application callback fires,
 * it configures the SDK from app config and subscribes to session, game-identifier and WAF-error
 * events. It also reports process start and stop. Almost every call is queued on one
 * single-parallelism dispatcher, so calls run in submission order off the main thread. A queued
 * call is dropped with a debug line until initialize sets isInitialized. The shared userInfo
 * follows session changes, and lastToyUserId detects a user switch. SDK results reach caller
 * listeners on the main thread through dispatchResult.
 */
package com.callalin.platform.stat

import android.app.Application

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.android.NXPApplicationLifeCycleManager
import com.callalin.core_ktx.core.android.NXPApplicationManager
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXPWAFErrorObserver
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.core.utils.NXPStringUtil
import com.callalin.core_ktx.service.NXPService
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.NXDAnalyticsListener
import com.callalin.datasdk.NXDAnalyticsResult
import com.callalin.datasdk.NXDGameClientInfo
import com.callalin.datasdk.NXDUserInfo
import com.callalin.datasdk.feature.logfilter.NXDFieldFilterType
import com.callalin.platform.games.GameIdentifiers
import com.callalin.platform.games.GameIdentifiersObserver
import com.callalin.platform.games.Games

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Constructing the object runs the init block at the bottom, so no lifecycle callbacks are
 * registered until something first refers to NXPNXLog.
 */
object NXPNXLog {
    /**
     * JSON keys of the command-info payload built in sendNXCommandInfo.
     */
    private const val KEY_GAME_ID = "gid"
    private const val KEY_GAME_SERVER_ID = "gsid"
    private const val KEY_GAME_USER_ID = "guid"
    private const val KEY_GAME_CHARACTER_ID = "gcid"
    private const val KEY_WORLD_ID = "world_id"
    private const val KEY_CHANNEL_ID = "channel_id"
    private const val KEY_REASON = "reason"

    /**
     * Log type for the payload that wafErrorObserver sends for each WAF error code.
     */
    private const val KEY_TYPE_TOY_WAF = "TOY_WAF"

    /**
     * Log type for sendNXCommandInfo; the next two types and keys form the process-flow payload in
     * reportProcessLifecycleLog.
     */
    private const val KEY_TYPE_TOY_NX_COMMAND_INFO = "TOY_NXCommandInfo"
    private const val KEY_TYPE_MOBILE_APPLICATION_FLOW = "Mobile_ApplicationFlow"
    private const val KEY_PROCESS_LIFECYCLE_EVENT = "applicationflowtype"
    private const val KEY_OS_TYPE = "ostype"

    /**
     * Together with LOG_SENDER_TIME_UNIT this gives a one-second period for
     * restartLogSenderIfNeeded; the public restartLogSender passes zero seconds instead.
     */
    private const val LOG_SENDER_PERIOD = 1L
    private val LOG_SENDER_TIME_UNIT = TimeUnit.SECONDS

    // Single-threaded dispatcher so NXLog calls run in order off the main thread
    private val nxlogDispatcher by lazy {
        // Because of lazy, the view is created on first use; it borrows IO threads but runs at
        // most one queued block at a time, and each caller builds a fresh CoroutineScope on it.
        Dispatchers.IO.limitedParallelism(1)
    }

    /**
     * Maps the service's authentication environment to its name string; any environment other than
     * the three listed gives null.
     */
    internal fun getAuthEnvironment(): String? {
        return when (NXPService.getAuthenticationEnvironment()) {
            NXPAuthenticationEnvironment.KRPC -> "KRPC"
            NXPAuthenticationEnvironment.JPPC -> "JPPC"
            NXPAuthenticationEnvironment.ARENA -> "ARENA"
            else -> null
        }
    }

    /**
     * Set to true at the end of a successful initialize. Every queued API and getCommonField check
     * it and skip the SDK call while it is false.
     */
    internal var isInitialized = false
    /**
     * Sticky request flag: once a forced call sets it, nothing in this object sets it back to
     * false, so later unforced calls still restart.
     */
    private var needToRestartLogSender = false

    /**
     * Returns false when not initialized or when the SDK restart fails, and true otherwise,
     * including when no restart was needed. Example: force=true on an initialized log with the
     * guard clear sets the flag, flips the guard and restarts with a one-second period. A second
     * call finds the guard set, skips the restart and still returns true.
     */
    internal fun restartLogSenderIfNeeded(force: Boolean): Boolean {
        if (force) {
            needToRestartLogSender = true
        }

        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. cannot restart LogSender.")

            return false
        }

        if (needToRestartLogSender) {
            // getAndSet lets only one caller perform the restart until setUserInfo or a failure
            // clears the guard.
            if (!restartedLogSender.getAndSet(true)) {
                if (!NXDAnalytics.restartLogSender(LOG_SENDER_PERIOD, LOG_SENDER_TIME_UNIT)) {
                    ToyLog.d(message = "NXLog : failed to restartLogSender.")

                    // Clearing the guard after a failed restart lets the next call try again
                    // instead of treating the sender as restarted.
                    restartedLogSender.set(false)

                    return false
                } else {
                    ToyLog.dd("NXLog : restartLogSender succeeded.")
                }
            }
        }

        return true
    }

    /**
     * Does nothing when no listener is given. Otherwise the four result fields are handed to the
     * listener on the main thread in a new scope, so listener code can touch UI regardless of the
     * SDK callback thread.
     */
    internal fun dispatchResult(analyticsResult: NXDAnalyticsResult, analyticsListener: NXPAnalyticsListener?) {
        analyticsListener?.let {
            CoroutineScope(Dispatchers.Main).launch {
                it.onResult(analyticsResult.success, analyticsResult.errorCode, analyticsResult.sendStartTs, analyticsResult.sendEndTs)
            }
        }
    }

    /**
     * NXDLog Info
     */
    private var lastToyUserId: String? = null
    /**
     * Shared user record pushed to the SDK. clearUserInfo and both setUserInfo overloads change it
     * inside dispatcher blocks, while initialize zeroes two of its fields directly on the calling
     * thread.
     */
    internal var userInfo = NXDUserInfo()
    /**
     * Guard meaning "the log sender has been restarted": restartLogSenderIfNeeded sets it, and
     * setUserInfo consumes it to restart again after pushing new user data.
     */
    private var restartedLogSender: AtomicBoolean = AtomicBoolean(false)

    /**
     * Queued so the wipe runs in order with other user-info updates. It nulls the account and
     * session and zeroes both serial numbers, then pushes null to the SDK; netType keeps its old
     * value.
     */
    private fun clearUserInfo() {
        CoroutineScope(nxlogDispatcher).launch {
            userInfo.accountNo = null
            userInfo.npsn = 0L
            userInfo.nexonSn = 0L
            userInfo.sessionId = null
            NXDAnalytics.setUserInfo(null)
        }
    }

    /**
     * The fields are written on the NXLog dispatcher, in order with queued clears; the push to
     * NXDAnalytics follows on the same dispatcher.
     */
    fun setUserInfo(accountNo: String?, sessionId: String?) {
        ToyLog.dd("NXLog : setUserInfo. accountNo:$accountNo, sessionId:$sessionId")
        // Writes the caller's account and session on the dispatcher so they land after any clear
        // already queued by the session observer.
        CoroutineScope(nxlogDispatcher).launch {
            userInfo.accountNo = accountNo
            userInfo.sessionId = sessionId
            // The inner overload launches a second block on the same dispatcher, so the SDK push
            // runs after this block returns and after anything queued meanwhile.
            setUserInfo()
        }
    }

    /**
     * Completes userInfo from the current session and device, then pushes it to the SDK; the SDK's
     * result is only logged.
     */
    private fun setUserInfo() {
        CoroutineScope(nxlogDispatcher).launch {
            // Nothing is pushed until an account number is set, so session callbacks that arrive
            // before the public setUserInfo only queue a no-op.
            if (!userInfo.accountNo.isNullOrEmpty()) {
                val toySession = NXToySessionManager.getInstance().session
                val sessionId = userInfo.sessionId
                // An empty session id falls back to a prefix plus the session user id; for
                // example, a null session id and user id "123" give "nxlogoid:123".
                userInfo.sessionId = if (sessionId.isNullOrEmpty()) { "nxlogoid:" + toySession.userId } else { sessionId }
                userInfo.netType = DeviceUtil.getNetworkType(NXPApplicationManager.applicationContext)
                // Chooses among the session's serial sources in the precedence coded in
                // getNexonSN.
                userInfo.nexonSn = getNexonSN(toySession)

                ToyLog.dd("NXLog setUserUserInfo, accountNo : ${userInfo.accountNo} , sessionId : ${userInfo.sessionId}, " +
                        "nexonSN : ${userInfo.nexonSn}")
                NXDAnalytics.setUserInfo(userInfo, object : NXDAnalyticsListener {
                    override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) {
                        val result = if (isSuccess) { "succeed" } else { "fail. detailError : $detailError, sendStartTs : $sendStartTs, sendEndTs : $sendEndTs" }
                        ToyLog.dd("NXLog setUserInfo result : $result")
                    }
                })

                // Clears the guard only when a restart had already happened, then re-runs
                // restartLogSenderIfNeeded with the sticky flag. The sender restarts again only if
                // a forced restart was ever requested; otherwise the call just returns true.
                if (restartedLogSender.getAndSet(false)) {
                    ToyLog.dd("NXLog setUserInfo -> restartLogSenderIfNeeded($needToRestartLogSender)")
                    restartLogSenderIfNeeded(needToRestartLogSender)
                }
            }
        }
    }

    /**
     * Every identifier change is reported with the user id of the session current at that moment.
     * The observer is registered only by a successful initialize.
     */
    private val gameIdentifiersObserver = GameIdentifiersObserver { gameIdentifiers ->
        val toySession = NXToySessionManager.getInstance().session

        sendNXCommandInfo(toySession.userId, gameIdentifiers)
    }

    /**
     * Every payload carries an empty reason and the configured service id. The optional
     * identifiers each go through NXPStringUtil.getOrEmpty before the map is turned into
     * pretty-printed JSON.
     */
    private fun sendNXCommandInfo(toyUserId: String?, gameIdentifiers: GameIdentifiers) {
        val commandInfoMap = mutableMapOf(
            KEY_REASON to "",
            KEY_GAME_ID to NXPApplicationConfigManager.getInstance().serviceId,
            KEY_GAME_SERVER_ID to NXPStringUtil.getOrEmpty(gameIdentifiers.getNXCMDServerID()),
            KEY_GAME_USER_ID to NXPStringUtil.getOrEmpty(toyUserId),
            KEY_GAME_CHARACTER_ID to NXPStringUtil.getOrEmpty(gameIdentifiers.getCharacterID()),
            KEY_WORLD_ID to NXPStringUtil.getOrEmpty(gameIdentifiers.getWorldID()),
            KEY_CHANNEL_ID to NXPStringUtil.getOrEmpty(gameIdentifiers.getChannelID())
        )

        val commandInfoDataStr = NXPJsonUtil.toPrettyPrintingJsonString(commandInfoMap)
        ToyLog.dd("TOY_NXCommandInfo : $commandInfoDataStr")
        // Goes through sendNXLog, so the payload is queued and dropped if logging is not
        // initialized when it runs.
        sendNXLog(KEY_TYPE_TOY_NX_COMMAND_INFO, commandInfoDataStr)
    }

    /**
     * Both callbacks share one handler, so a changed session and an updated session are treated
     * alike apart from the null case.
     */
    private val sessionObserver = object : NXPToySessionObserver {
        override fun onChange(arg: NXToySession?) {
            updateUserInfo(arg)
        }

        override fun onUpdate(arg: NXToySession) {
            updateUserInfo(arg)
        }

        // A non-null session with a new user id queues a clear of the old user (only if there was
        // one), records the new id, re-pushes user info and sends command info. The same user only
        // re-pushes. Example: last "A", new "B" queues the clear ahead of the push, then sends
        // command info for "B". A null session forgets the user, clears and sends command info
        // with no user id.
        private fun updateUserInfo(session: NXToySession?) {
            var needHandleGameIdentifiers = false

            session?.let {
                // Both ids are passed through getOrEmpty before comparing.
                if (NXPStringUtil.getOrEmpty(it.userId) != NXPStringUtil.getOrEmpty(lastToyUserId)) {
                    needHandleGameIdentifiers = true

                    // The clear is queued before the setUserInfo call below, and the dispatcher
                    // runs one block at a time, so the old user's data is wiped before the new
                    // user's is pushed.
                    if (NXPStringUtil.isNotEmpty(lastToyUserId)) {
                        clearUserInfo()
                    }

                    lastToyUserId = it.userId
                }

                // Runs on every non-null session event, even without a user change, to pick up
                // refreshed session fields.
                setUserInfo()
            } ?: run {
                lastToyUserId = null

                clearUserInfo()

                needHandleGameIdentifiers = true
            }

            if (needHandleGameIdentifiers) {
                // Uses the id just stored, which is the new user or null, together with the
                // current game identifiers.
                sendNXCommandInfo(lastToyUserId, Games.getInstance())
            }
        }
    }

    /**
     * Precedence: the session's own non-zero value, then the member SN of njUserInfo, then the
     * global user number of arenaUserInfo, else 0. Example: a session with a zero own value and
     * both user infos present yields the njUserInfo member SN.
     */
    internal fun getNexonSN(arg: NXToySession) : Long {
        val nexonSn: Long = if (arg.nexonSn != 0L) {
            arg.nexonSn
        } else if (arg.njUserInfo != null) {
            arg.njUserInfo!!.memberSN
        } else if (arg.arenaUserInfo != null) {
            arg.arenaUserInfo!!.globalUserNo
        } else {
            0L
        }
        return nexonSn
    }

    /**
     * NXDLog API
     */

    fun initialize(application: Application) {
        val config = NXPApplicationConfigManager.getInstance()

        // Field filters are registered with the SDK before the id check, so they are applied even
        // when initialization is then skipped.
        applyPresetFilterType()

        val analyticsServiceId = config.analyticsServiceID
        val analyticsToyServiceId = config.serviceId
        // These two zeroes are written on the calling thread, not on the dispatcher.
        userInfo.npsn = 0
        userInfo.nexonSn = 0

        // An id reported null, or an analytics id of "NotUsed", skips setup. isInitialized then
        // stays false, and every queued call is dropped.
        if (NXPStringUtil.isNull(analyticsServiceId) || NXPStringUtil.isNull(analyticsToyServiceId) || analyticsServiceId == "NotUsed") {
            ToyLog.d(message = "NXLog : context or analyticsServiceId or toyServiceID is null, NXlog init fail.")
        } else {
            val userPreference = NXToyCommonPreferenceController.getInstance()

            NXDGameClientInfo().apply {
                serviceId = analyticsServiceId
                // Without a preference store the device id is sent as an empty string rather than
                // reading the stored uuid.
                mid = if (userPreference.preference == null) "" else userPreference.uuid

                // The region host is applied only when it is non-empty and not "NotUsed";
                // otherwise regionDomain keeps the default from NXDGameClientInfo.
                config.analyticsRegionHost.let {
                    if (it.isNotEmpty() && it != "NotUsed") {
                        regionDomain = it
                    }
                }

                // custom log config parsing
                config.getAnalyticsCustomConfig().let {
                    if (it.isNotEmpty()) {
                        // A malformed config string makes convertDataToMap return null, so
                        // customConfig stays unset.
                        customConfig = convertDataToMap(it)
                    }
                }

                config.getAnalyticsOfflineMode().let { offlineModeSet ->
                    if (offlineModeSet != null) {
                        // A map is created only when there was no custom config, so the
                        // offline-mode value is either merged into the parsed config or becomes
                        // its only entry.
                        if (customConfig == null) {
                            customConfig = LinkedHashMap()
                        }
                        (customConfig as MutableMap<String, Any?>)["offlineMode"] = offlineModeSet
                    }
                }

                appLocale = userPreference.locale
                toyVersion = "1.6.28"
            }.also {
                // The SDK is initialized before the observers are registered, and those
                // registrations happen only on this successful branch.
                NXDAnalytics.initialize(application, it)

                Games.getInstance().addGameIdentifiersChangeObserver(gameIdentifiersObserver)
                NXToySessionManager.getInstance().addToySessionObserver(sessionObserver)
                NXToyRequestPostman.getInstance().addWafErrorObserver(wafErrorObserver)
            }

            ToyLog.d(message = "NXLog : initialized with Toy service ID : $analyticsToyServiceId, analyticsServiceId : $analyticsServiceId, nxlog version : 4.5.0")

            // Resetting the last user id makes the first session event after initialization count
            // as a user change. That event sends command info without queuing a clear.
            lastToyUserId = null
            isInitialized = true
        }
    }

    /**
     * Each WAF error code becomes a one-field JSON payload with the code as a string. The debug
     * line is written immediately, even though the queued send may later be dropped.
     */
    private val wafErrorObserver = NXPWAFErrorObserver { wafCode ->
        val logData = mutableMapOf("waferrorcode" to wafCode.toString())
        val logDataStr = NXPJsonUtil.toPrettyPrintingJsonString(logData)
        sendNXLog(KEY_TYPE_TOY_WAF, logDataStr)
        ToyLog.dd("sendNXLog with type : ${KEY_TYPE_TOY_WAF}, logData : $logDataStr")
    }

    /**
     * Queued on the dispatcher. When not initialized, the SDK is not called and completion is
     * never invoked.
     */
    fun assignInfoUser(key: String?, value: Any?, completion: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                return@launch
            }

            ToyLog.dd("NXLog assignInfoUser.")
            NXDAnalytics.assignInfoUser(key, value, object : NXDAnalyticsListener {
                override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) {
                    dispatchResult(NXDAnalyticsResult(isSuccess, detailError, sendStartTs, sendEndTs), completion)
                }
            })
        }
    }

    /**
     * Same queue-check-delegate pattern as assignInfoUser, forwarding the error code and comment
     * to the SDK's error log.
     */
    fun enqueueErrorLog(errorCode: Int, comment: String?, completion: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                return@launch
            }

            ToyLog.dd("NXLog enqueueErrorLog.")
            NXDAnalytics.enqueueErrorLog(errorCode, comment, object : NXDAnalyticsListener {
                override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) {
                    dispatchResult(NXDAnalyticsResult(isSuccess, detailError, sendStartTs, sendEndTs), completion)
                }
            })
        }
    }

    /**
     * Unlike sendNXLog, the SDK result is not logged here; it is only forwarded to completion, if
     * one is given.
     */
    fun enqueueLog(type: String?, logData: String?, completion: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                return@launch
            }

            ToyLog.dd("NXLog enqueueLogWithType. type : $type")
            NXDAnalytics.enqueueLog(type, logData, object : NXDAnalyticsListener {
                override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) {
                    dispatchResult(NXDAnalyticsResult(isSuccess, detailError, sendStartTs, sendEndTs), completion)
                }
            })
        }
    }

    /**
     * Delegates to the SDK's only-once variant; any deduplication by type happens inside
     * NXDAnalytics.
     */
    fun enqueueLogOnlyOnce(type: String?, logData: String?, completion: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                return@launch
            }

            ToyLog.dd("NXLog enqueueLogOnlyOnceWithType. type : $type")

            NXDAnalytics.enqueueLogOnlyOnce(type, logData, object : NXDAnalyticsListener {
                override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) {
                    dispatchResult(NXDAnalyticsResult(isSuccess, detailError, sendStartTs, sendEndTs), completion)
                }
            })
        }
    }

    /**
     * Forwards the stage code and comment; the result reaches completion on the main thread.
     */
    fun enqueueStageLog(stageCode: Int, comment: String?, completion: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                return@launch
            }

            ToyLog.dd("NXLog enqueueStageLog. ")
            NXDAnalytics.enqueueStageLog(stageCode, comment, object : NXDAnalyticsListener {
                override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) {
                    dispatchResult(NXDAnalyticsResult(isSuccess, detailError, sendStartTs, sendEndTs), completion)
                }
            })
        }
    }

    /**
     * extraInfo is passed to the SDK unchanged, whatever its type.
     */
    fun enqueueSystemInfoLog(extraInfo: Any?, completion: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                return@launch
            }

            ToyLog.dd("NXLog enqueueSystemInfoLog.")
            NXDAnalytics.enqueueSystemInfoLog(extraInfo, object : NXDAnalyticsListener {
                override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) {
                    dispatchResult(NXDAnalyticsResult(isSuccess, detailError, sendStartTs, sendEndTs), completion)
                }
            })
        }
    }

    /**
     * Runs synchronously on the caller's thread, not on the dispatcher, so it can run ahead of
     * queued calls. A null result can mean either not initialized or a null from the SDK.
     */
    fun getCommonField(key: String?): String? {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.")

            return null
        }

        ToyLog.dd("NXLog getCommonField.")
        return NXDAnalytics.getCommonField(key)
    }

    /**
     * NXPApplicationLifeCycleManager
     */

    private val processLifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_STOP) {
            // Only start and stop are forwarded here; the create event is reported once from
            // applicationLifecycleCallback instead.
            reportProcessLifecycleLog(event)
        }
    }

    /**
     * Start is reported as "onResume", stop as "onPause" and create as "onCreate"; any other event
     * returns without sending.
     */
    private fun reportProcessLifecycleLog(event: Lifecycle.Event) {
        val processLifecycleEvent = when (event) {
            Lifecycle.Event.ON_CREATE -> "onCreate"
            Lifecycle.Event.ON_START -> "onResume"
            Lifecycle.Event.ON_STOP -> "onPause"
            else -> null
        } ?: return

        // The JSON is built by hand. For example, ON_STOP gives
        // {"applicationflowtype":"onPause","ostype":"A"}.
        val logData = "{\"$KEY_PROCESS_LIFECYCLE_EVENT\":\"${processLifecycleEvent}\",\"$KEY_OS_TYPE\":\"A\"}"
        sendNXLog(KEY_TYPE_MOBILE_APPLICATION_FLOW, logData)
    }

    /**
     * The create event is queued after initialize returns. By the time it runs, isInitialized
     * reflects whether setup succeeded, so it is sent only in that case.
     */
    private val applicationLifecycleCallback = NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks {
        ToyLog.dd("NXLog ApplicationLifecycleCallbacks, application: $it")

        initialize(it)

        reportProcessLifecycleLog(Lifecycle.Event.ON_CREATE)
    }

    init {
        // Registers for the application callback that triggers initialize.
        NXPApplicationLifeCycleManager.addApplicationLifecycleCallbacks(applicationLifecycleCallback)

        // androidx requires this registration on the main thread. A new observer is also replayed
        // the events up to the lifecycle's current state, so a process already started reports
        // ON_START at once.
        ProcessLifecycleOwner.get().lifecycle.addObserver(processLifecycleObserver)
    }

    /**
     * External API
     */
    fun restartLogSender() {
        // Unlike restartLogSenderIfNeeded, this ignores the guard and the sticky flag, uses a zero
        // period and discards the SDK's return value.
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                return@launch
            }
            NXDAnalytics.restartLogSender(0, TimeUnit.SECONDS)
        }
    }

    /**
     * Queued removal of one extra common field; completion is not called when not initialized.
     */
    fun removeExtraCommonField(key: String?, completion: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                return@launch
            }

            NXDAnalytics.removeExtraCommonField(key, object : NXDAnalyticsListener {
                override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) {
                    dispatchResult(NXDAnalyticsResult(isSuccess, detailError, sendStartTs, sendEndTs), completion)
                }
            })
        }
    }

    /**
     * Queued call with no arguments besides completion, which receives the SDK result on the main
     * thread.
     */
    fun removeInfoUserLogBody(completion: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                return@launch
            }

            NXDAnalytics.removeInfoUserLogBody(object : NXDAnalyticsListener {
                override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) {
                    dispatchResult(NXDAnalyticsResult(isSuccess, detailError, sendStartTs, sendEndTs), completion)
                }
            })
        }
    }

    /**
     * The level and message go to the SDK's dev-log queue; any level filtering set by
     * setDevLogLevel happens inside the SDK.
     */
    fun sendDevLog(level: Int, message: String?, completion: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                return@launch
            }

            NXDAnalytics.enqueueDevLog(level, message, object : NXDAnalyticsListener {
                override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) {
                    dispatchResult(NXDAnalyticsResult(isSuccess, detailError, sendStartTs, sendEndTs), completion)
                }
            })
        }
    }

    /**
     * Forwards funnel name and info unchanged to the SDK's funnel log.
     */
    fun sendFunnel(funnelName: String?, funnelInfo: String?, completion: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                return@launch
            }

            ToyLog.dd("NXLog sendFunnel")
            NXDAnalytics.enqueueFunnelLog(funnelName, funnelInfo, object : NXDAnalyticsListener {
                override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) {
                    dispatchResult(NXDAnalyticsResult(isSuccess, detailError, sendStartTs, sendEndTs), completion)
                }
            })
        }
    }

    /**
     * There is no result callback; the locale is forwarded to the SDK after the init check.
     */
    fun setAppLocale(appLocale: String?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                return@launch
            }

            ToyLog.dd("NXLog setAppLocale : $appLocale")
            NXDAnalytics.setAppLocale(appLocale)
        }
    }

    /**
     * Forwards the state message to the SDK's setCurrGameState.
     */
    fun setCurrentGameState(stateMessage: String?, completion: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                return@launch
            }

            NXDAnalytics.setCurrGameState(stateMessage, object : NXDAnalyticsListener {
                override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) {
                    dispatchResult(NXDAnalyticsResult(isSuccess, detailError, sendStartTs, sendEndTs), completion)
                }
            })
        }
    }

    /**
     * Sets the SDK's dev-log level; the result goes to completion on the main thread.
     */
    fun setDevLogLevel(level: Int, completion: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                return@launch
            }

            NXDAnalytics.setDevLogLevel(level, object : NXDAnalyticsListener {
                override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) {
                    dispatchResult(NXDAnalyticsResult(isSuccess, detailError, sendStartTs, sendEndTs), completion)
                }
            })
        }
    }

    /**
     * Adds or replaces an extra common field through the SDK; removeExtraCommonField takes it away
     * by key.
     */
    fun setExtraCommonField(key: String?, value: String?, completion: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                return@launch
            }

            NXDAnalytics.setExtraCommonField(key, value, object : NXDAnalyticsListener {
                override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) {
                    dispatchResult(NXDAnalyticsResult(isSuccess, detailError, sendStartTs, sendEndTs), completion)
                }
            })
        }
    }

    /**
     * Forwards a key/value pair of user extra info to the SDK.
     */
    fun setUserExtraInfo(key: String?, value: String?, completion: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                return@launch
            }

            NXDAnalytics.setUserExtraInfo(key, value, object : NXDAnalyticsListener {
                override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) {
                    dispatchResult(NXDAnalyticsResult(isSuccess, detailError, sendStartTs, sendEndTs), completion)
                }
            })
        }
    }

    /**
     * Overload used by this object's observers, which need no result.
     */
    fun sendNXLog(type: String?, logData: String?) {
        sendNXLog(type, logData, null)
    }

    /**
     * Same SDK call as enqueueLog, but every result is written to the debug log with its error
     * code and timestamps before the optional completion is reached.
     */
    fun sendNXLog(type: String?, logData: String?, completion: NXPAnalyticsListener?) {
        // sendNXLog 함수 main 스레드에서 불려지지 않도록 처리
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                return@launch
            }

            NXDAnalytics.enqueueLog(type, logData, object : NXDAnalyticsListener {
                override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) {
                    val result = if (isSuccess) "succeed" else "fail. detailError: $detailError, sendStartTs: $sendStartTs, sendEndTs: $sendEndTs"
                    ToyLog.dd("NXLog enqueueLog($type) result : $result")

                    // The null check repeats what dispatchResult already does; either way a
                    // missing completion gets no call.
                    completion?.let {
                        dispatchResult(
                            NXDAnalyticsResult(isSuccess, detailError, sendStartTs, sendEndTs),
                            completion
                        )
                    }
                }
            })
        }
    }

    // 부가적인 설정
    private fun applyPresetFilterType() {
        // Maps each filter kind (exclude, hashing, masking) to its configured key list. Each key
        // is registered with the SDK, and the returned result is only logged.
        ToyLog.dd("applyPresetFilterType")
        val fieldFilterTypeMap = mutableMapOf(
            NXDFieldFilterType.NXDFieldFilterTypeExclude to NXPApplicationConfigManager.getInstance().nxLogFieldFilterTypeExclude,
            NXDFieldFilterType.NXDFieldFilterTypeHashing to NXPApplicationConfigManager.getInstance().nxLogFieldFilterTypeHashing,
            NXDFieldFilterType.NXDFieldFilterTypeMasking to NXPApplicationConfigManager.getInstance().nxLogFieldFilterTypeMasking,
        )

        // A null key list for a kind is skipped.
        fieldFilterTypeMap.forEach { (type, keys) ->
            keys?.forEach { key ->
                val result = NXDAnalytics.presetCommonFieldFilter(key, type)
                ToyLog.dd("result : $result filterType : $type key : $key")
            }
        }

    }

    /**
     * Parses a JSON object string into a map and returns null for any exception.
     */
    private fun convertDataToMap(data: String): Map<String, Any>? {
        return try {
            // JSON 문자열을 Map<String, Any>으로 변환
            val mapType = object : TypeToken<Map<String, Any>>() {}.type
            // The TypeToken subclass keeps the generic map type that erasure would drop, so Gson
            // knows the target shape.
            val gson = Gson()
            // Gson reads untyped JSON numbers as Double by default, so {"a":1} yields a value of
            // 1.0.
            val customConfig: Map<String, Any> = gson.fromJson(data, mapType)
            customConfig
        } catch (e: Exception) {
            ToyLog.dd("NXLog convertDataToMap exception: ${e.message}")
            null
        }
    }
}
