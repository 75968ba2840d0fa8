package com.callalin.datasdk

import android.app.Application

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.datasdk.core.NPAContextManager
import com.callalin.datasdk.core.NPALogInfo
import com.callalin.datasdk.core.NPALogManager
import com.callalin.datasdk.core.NPALogSendWorker
import com.callalin.datasdk.core.NPAStateManager
import com.callalin.datasdk.core.NPATimeManager
import com.callalin.datasdk.core.NPAUserManager
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.delivery.NXDDeliveryManager
import com.callalin.datasdk.feature.infouser.NPAInfoUser
import com.callalin.datasdk.feature.logfilter.NPALogFilterManager
import com.callalin.datasdk.feature.logfilter.NXDFieldFilterType
import com.callalin.datasdk.feature.offline.NPAOfflineInfo
import com.callalin.datasdk.feature.systemsnapshot.NPASystemInfo
import com.callalin.datasdk.internal.NXDInternalStageManager
import com.callalin.datasdk.log.NXPLog
import com.callalin.datasdk.log.NXPNXLogType
import com.callalin.datasdk.storage.NPALogRepositoryImpl
import com.callalin.datasdk.util.NPAConvertUtil
import com.callalin.datasdk.util.NXDErrorUtil
import com.callalin.datasdk.util.NXDLogger

import java.util.concurrent.TimeUnit

/**
 * The SDK's entry point. Until initialize() every call that takes a callback reports
 * NXLOG_NOT_INITIALIZE and changes nothing. An enqueue call builds one log, stores it the way
 * the internal stage logs are stored, which wakes the sender, and hands it to
 * NXDDeliveryManager. Every callback is called on the calling thread before the call returns.
 */
object NXDAnalytics {
    private const val STATE_INITIALIZED = 1

    /**
     * A dev log level of 0 or less turns dev logs off, which is the default.
     */
    private const val DEV_LOG_LEVEL_OFF = 0

    /**
     * Logs sent only once are counted under their own summary type, so a plain log of the same
     * type does not stop them.
     */
    private const val SUMMARY_TYPE_LOG = 0
    private const val SUMMARY_TYPE_LOG_ONLY_ONCE = 1

    private const val CUSTOM_CONFIG_OFFLINE_MODE = "offlineMode"

    @Volatile
    private var gameClientInfo: NXDGameClientInfo? = null

    @Volatile
    private var devLogLevel: Int = DEV_LOG_LEVEL_OFF

    private val onlyOnceLock = Any()

    private fun isInitialized(): Boolean {
        return NPAStateManager.getInstance().getCurrentState() >= STATE_INITIALIZED
    }

    private fun currentTs(): Int {
        return (NPATimeManager.getInstance().getCurrentTimestamp() / 1000L).toInt()
    }

    /**
     * Runs block once initialized and reports the code it returns, with the times the call began
     * and ended.
     */
    private inline fun handle(callback: NXDCallbackManager.Callback?, block: () -> NXDErrorUtil) {
        val sendStartTs = currentTs()
        val errorCode = if (isInitialized()) block() else NXDErrorUtil.NXLOG_NOT_INITIALIZE
        NXDCallbackManager.callbackHandler(callback, errorCode, sendStartTs, currentTs())
    }

    /**
     * Logs are posted to gameClientInfo.regionDomain when it is set, else to the NXLog server URL
     * of the app config. Offline mode is on when customConfig["offlineMode"] is true.
     */
    fun initialize(application: Application, gameClientInfo: NXDGameClientInfo) {
        NPAContextManager.getInstance().setContext(application.applicationContext)
        NPALogSendWorker.setDomain(
            gameClientInfo.regionDomain
                ?: NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.NXLog)
        )
        NPAOfflineInfo.getInstance().setOfflineModeOn(gameClientInfo.customConfig?.get(CUSTOM_CONFIG_OFFLINE_MODE) == true)

        this.gameClientInfo = gameClientInfo
        NPALogInfo.getInstance().setGameClientInfo(gameClientInfo.info())

        NPAStateManager.getInstance().setCurrentState(STATE_INITIALIZED)
        NXDLogger.i("NXDAnalytics initialized. serviceId : ${gameClientInfo.serviceId}, domain : ${NPALogSendWorker.getDomain()}")
    }

    /**
     * Works before initialize too, so the filter already applies to the first log. Returns false,
     * holding nothing, for an empty key.
     */
    fun presetCommonFieldFilter(key: String?, type: NXDFieldFilterType): Boolean {
        if (key.isNullOrEmpty()) return false
        NPALogFilterManager.setFieldFilter(key, type)
        return true
    }

    /**
     * Starts a new send run after period, so logs that a failed post left stored are tried again.
     * Returns false, starting nothing, before initialize.
     */
    fun restartLogSender(period: Long, unit: TimeUnit): Boolean {
        if (!isInitialized()) return false
        NPALogManager.getInstance().notifyLogSender(period, unit)
        return true
    }

    /**
     * userInfo is held as given, so later changes to it show in later headers. null clears the
     * user and the user's extra info.
     */
    fun setUserInfo(userInfo: NXDUserInfo?, callback: NXDCallbackManager.Callback? = null) {
        handle(callback) {
            val userManager = NPAUserManager.getInstance()
            userManager.setUserInfo(userInfo)
            if (userInfo == null) {
                userManager.setUserExtraInfo(null)
            }
            NXDErrorUtil.SUCCESS
        }
    }

    /**
     * Adds a header field for the current user; it fails while no user is set.
     */
    fun setUserExtraInfo(key: String?, value: String?, callback: NXDCallbackManager.Callback?) {
        handle(callback) {
            val userManager = NPAUserManager.getInstance()
            when {
                key.isNullOrEmpty() -> NXDErrorUtil.NXLOG_INVALID_PARAMETER_KEY_TYPE
                value.isNullOrEmpty() -> NXDErrorUtil.NXLOG_INVALID_PARAMETER_VALUE_INFO
                userManager.getUserInfo() == null -> NXDErrorUtil.NXLOG_USER_NOT_LOGIN
                else -> {
                    userManager.setUserExtraInfo(userManager.getUserExtraInfo().orEmpty() + (key to value))
                    NXDErrorUtil.SUCCESS
                }
            }
        }
    }

    /**
     * Sets one field of the info_user body that TOY_ and GameScale_ logs carry.
     */
    fun assignInfoUser(key: String?, value: Any?, callback: NXDCallbackManager.Callback?) {
        handle(callback) {
            when {
                key.isNullOrEmpty() -> NXDErrorUtil.NXLOG_INVALID_PARAMETER_KEY_TYPE
                value == null -> NXDErrorUtil.NXLOG_INVALID_PARAMETER_VALUE_INFO
                else -> {
                    NPAInfoUser.getInstance().assignInfoUser(key, value)
                    NXDErrorUtil.SUCCESS
                }
            }
        }
    }

    /**
     * Removes every info_user field, so later logs carry no info_user.
     */
    fun removeInfoUserLogBody(callback: NXDCallbackManager.Callback?) {
        handle(callback) {
            NPAInfoUser.getInstance().removeInfoUser()
            NXDErrorUtil.SUCCESS
        }
    }

    fun setExtraCommonField(key: String?, value: String?, callback: NXDCallbackManager.Callback?) {
        handle(callback) {
            val logInfo = NPALogInfo.getInstance()
            when {
                key.isNullOrEmpty() -> NXDErrorUtil.NXLOG_INVALID_PARAMETER_KEY_TYPE
                value.isNullOrEmpty() -> NXDErrorUtil.NXLOG_INVALID_PARAMETER_VALUE_INFO
                else -> {
                    logInfo.setExtraCommonFieldInfo(logInfo.getExtraCommonFieldInfo().orEmpty() + (key to value))
                    NXDErrorUtil.SUCCESS
                }
            }
        }
    }

    /**
     * Removing a key that is not held still succeeds.
     */
    fun removeExtraCommonField(key: String?, callback: NXDCallbackManager.Callback?) {
        handle(callback) {
            val logInfo = NPALogInfo.getInstance()
            if (key.isNullOrEmpty()) {
                NXDErrorUtil.NXLOG_INVALID_PARAMETER_KEY_TYPE
            } else {
                logInfo.setExtraCommonFieldInfo(logInfo.getExtraCommonFieldInfo().orEmpty() - key)
                NXDErrorUtil.SUCCESS
            }
        }
    }

    /**
     * The text of the header field key among the fields set through this object, looked up in
     * the header's order of precedence: user extra info, user info, extra common fields, game
     * client info. Fields the SDK reads from the device are not looked up. null when none holds
     * key.
     */
    fun getCommonField(key: String?): String? {
        key ?: return null
        val userManager = NPAUserManager.getInstance()
        val logInfo = NPALogInfo.getInstance()
        return listOf(
            userManager.getUserExtraInfo(),
            userManager.getUserInfo()?.info(),
            logInfo.getExtraCommonFieldInfo(),
            logInfo.getGameClientInfo()
        ).firstNotNullOfOrNull { it?.get(key) }?.toString()
    }

    /**
     * Replaces the game client's applocale in later headers; null goes back to the device
     * locale. Does nothing before initialize.
     */
    fun setAppLocale(appLocale: String?) {
        val info = gameClientInfo ?: return
        info.appLocale = appLocale
        NPALogInfo.getInstance().setGameClientInfo(info.info())
    }

    /**
     * Puts stateMessage into later headers as the game's current state.
     */
    fun setCurrGameState(stateMessage: String?, callback: NXDCallbackManager.Callback?) {
        handle(callback) {
            val info = gameClientInfo ?: return@handle NXDErrorUtil.NXLOG_NOT_INITIALIZE
            if (stateMessage.isNullOrEmpty()) {
                NXDErrorUtil.NXLOG_INVALID_PARAMETER_VALUE_INFO
            } else {
                info.currGameState = stateMessage
                NPALogInfo.getInstance().setGameClientInfo(info.info())
                NXDErrorUtil.SUCCESS
            }
        }
    }

    /**
     * Dev logs below level are refused afterwards; 0 or less turns them all off.
     */
    fun setDevLogLevel(level: Int, callback: NXDCallbackManager.Callback?) {
        handle(callback) {
            devLogLevel = level
            NXDErrorUtil.SUCCESS
        }
    }

    /**
     * logData must be a JSON object; it becomes the log's body.
     */
    fun enqueueLog(type: String?, logData: String?, callback: NXDCallbackManager.Callback?) {
        handle(callback) {
            enqueueCustomLog(type, logData, SUMMARY_TYPE_LOG)
        }
    }

    /**
     * Like enqueueLog, but a type that was enqueued this way before, in this or an earlier run
     * of the app, is not enqueued again; that still reports success.
     */
    fun enqueueLogOnlyOnce(type: String?, logData: String?, callback: NXDCallbackManager.Callback?) {
        handle(callback) {
            synchronized(onlyOnceLock) {
                if (NPALogRepositoryImpl.getInstance().selectSummaryCount(type, SUMMARY_TYPE_LOG_ONLY_ONCE) > 0L) {
                    NXDLogger.d("enqueueLogOnlyOnce(), $type was already enqueued.")
                    NXDErrorUtil.SUCCESS
                } else {
                    enqueueCustomLog(type, logData, SUMMARY_TYPE_LOG_ONLY_ONCE)
                }
            }
        }
    }

    fun enqueueStageLog(stageCode: Int, comment: String?, callback: NXDCallbackManager.Callback?) {
        handle(callback) {
            enqueue(NXPNXLogType.Stage.logType, SUMMARY_TYPE_LOG, mapOf("stagecode" to stageCode, "comment" to comment))
        }
    }

    fun enqueueErrorLog(errorCode: Int, comment: String?, callback: NXDCallbackManager.Callback?) {
        handle(callback) {
            enqueue(NXPNXLogType.Error.logType, SUMMARY_TYPE_LOG, mapOf("errorcode" to errorCode, "comment" to comment))
        }
    }

    /**
     * The body holds the app locale and the emulator type, and extraInfo as given when it is not
     * null.
     */
    fun enqueueSystemInfoLog(extraInfo: Any?, callback: NXDCallbackManager.Callback?) {
        handle(callback) {
            val systemInfo = NPASystemInfo.getInstance()
            enqueue(
                NXPNXLogType.SystemSnapshot.logType, SUMMARY_TYPE_LOG, mapOf(
                    "applocale" to systemInfo.getAppLocale(),
                    "appplayertype" to systemInfo.getEmulatorType(),
                    "extrainfo" to extraInfo
                )
            )
        }
    }

    /**
     * Refused while dev logs are off or when level is below the one set with setDevLogLevel.
     */
    fun enqueueDevLog(level: Int, message: String?, callback: NXDCallbackManager.Callback?) {
        handle(callback) {
            when {
                devLogLevel <= DEV_LOG_LEVEL_OFF || level < devLogLevel -> NXDErrorUtil.NXLOG_INVALID_PARAMETER_DEV_LOG
                message.isNullOrEmpty() -> NXDErrorUtil.NXLOG_INVALID_PARAMETER_DEV_MESSAGE
                else -> enqueue(NXPNXLogType.DevLog.logType, SUMMARY_TYPE_LOG, mapOf("loglevel" to level, "message" to message))
            }
        }
    }

    /**
     * funnelInfo, when given, must be a JSON object; without it the body holds only the name.
     */
    fun enqueueFunnelLog(funnelName: String?, funnelInfo: String?, callback: NXDCallbackManager.Callback?) {
        handle(callback) {
            val info = funnelInfo?.let { NPAConvertUtil.convertStringToMap(it) }
            when {
                funnelName.isNullOrEmpty() -> NXDErrorUtil.NXLOG_INVALID_PARAMETER_KEY_TYPE
                funnelInfo != null && info == null -> NXDErrorUtil.NXLOG_INVALID_PARAMETER_CONVERT_TO_MAP
                else -> enqueue(NXPNXLogType.Funnel.logType, SUMMARY_TYPE_LOG, mapOf("funnelname" to funnelName, "funnelinfo" to info))
            }
        }
    }

    private fun enqueueCustomLog(type: String?, logData: String?, summaryType: Int): NXDErrorUtil {
        if (type.isNullOrEmpty()) return NXDErrorUtil.NXLOG_INVALID_PARAMETER_KEY_TYPE
        if (logData.isNullOrEmpty()) return NXDErrorUtil.NXLOG_INVALID_PARAMETER_VALUE_INFO
        val logBody = NPAConvertUtil.convertStringToMap(logData) ?: return NXDErrorUtil.NXLOG_INVALID_PARAMETER_CONVERT_TO_MAP
        return enqueue(type, summaryType, logBody)
    }

    /**
     * An empty body, such as the one of "{}", is refused like a missing one.
     */
    private fun enqueue(logType: String, summaryType: Int, logBody: Map<String, Any?>): NXDErrorUtil {
        val log = NXPLog(true, logType, summaryType, logBody.toMutableMap())
        if (!log.createLog()) return NXDErrorUtil.NXLOG_INVALID_PARAMETER_VALUE_INFO
        if (!NXDInternalStageManager.enqueueCoreLog(log)) return NXDErrorUtil.NXLOG_DB_ENQUEUE_FAILED

        val timeManager = NPATimeManager.getInstance()
        NXDDeliveryManager.deliveryNXLog(
            log.createLogTime, log, timeManager.isTimeSync(), timeManager.getTimeDiff(),
            NPALogInfo.getInstance().getCountryName()
        )
        return NXDErrorUtil.SUCCESS
    }
}
