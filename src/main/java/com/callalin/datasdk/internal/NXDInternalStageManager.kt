/*
 * Records SDK stage milestones such as initialization, database, sync, ID retrieval and
 * first-screen or login events as stage logs, but only while the on-switch is set. Each stage code
 * maps to a fixed comment and is built into a log body under a lock. Before the game screen is
 * entered, the log waits in an in-memory queue. Afterward, an IO coroutine writes every queued log
 * and then the new one to the log repository. Each stored log bumps the input-log counter and
 * inserts summary info, and a successful insert wakes the log sender.
 */
package com.callalin.datasdk.internal

import com.callalin.datasdk.core.NPALogInfo
import com.callalin.datasdk.core.NPALogManager
import com.callalin.datasdk.exception.NXDExceptionManager
import com.callalin.datasdk.feature.sendresult.NPALogProcessingResult
import com.callalin.datasdk.log.NXPInternalStageLog
import com.callalin.datasdk.log.NXPLog
import com.callalin.datasdk.storage.NPALogRepositoryImpl
import com.callalin.datasdk.util.NXDLogger

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NXDInternalStageManager  {

    const val META_KEY_INTERNAL_STAGE_ON = "com.callalin.platform.AnalyticsInternalStageOn"

    /**
     * Codes are grouped by thousands: 1000s for startup and database, 2000s for sync, sending and
     * ID retrieval, 3000s for screen and login milestones; getPredefinedComment pairs each with
     * the comment constant below.
     */
    const val INTERNAL_STAGE_CODE_INITIALIZE = 1000
    const val INTERNAL_STAGE_CODE_INITIALIZE_SYSTEM_INFO = 1001
    const val INTERNAL_STAGE_CODE_OPEN_DATABASE = 1002
    const val INTERNAL_STAGE_CODE_UPGRADE_DATABASE = 1003
    const val INTERNAL_STAGE_CODE_ENQUEUE_FIRST_LOG = 1004

    const val INTERNAL_STAGE_CODE_TIME_SYNC = 2000
    const val INTERNAL_STAGE_CODE_GEOIP_SYNC = 2001
    const val INTERNAL_STAGE_CODE_SEND_FIRST_LOG = 2002
    const val INTERNAL_STAGE_CODE_GMS_ADID = 2003
    const val INTERNAL_STAGE_CODE_GMS_APP_SET_ID = 2004

    const val INTERNAL_STAGE_CODE_ENTER_GAME_SCREEN = 3000
    const val INTERNAL_STAGE_CODE_LOGIN_FIRST = 3001

    const val INTERNAL_STAGE_COMMENT_INITIALIZE = "Initialization has been started."
    const val INTERNAL_STAGE_COMMENT_INITIALIZE_SYSTEM_INFO = "System information has been initialized."
    const val INTERNAL_STAGE_COMMENT_OPEN_DATABASE = "Database has been opened."
    const val INTERNAL_STAGE_COMMENT_UPGRADE_DATABASE = "Database has been upgraded."
    const val INTERNAL_STAGE_COMMENT_ENQUEUE_FIRST_LOG = "NXLog enqueued for the first time."

    const val INTERNAL_STAGE_COMMENT_TIME_SYNC = "Time sync has been completed."
    const val INTERNAL_STAGE_COMMENT_GEOIP_SYNC = "Geoip sync has been completed."
    const val INTERNAL_STAGE_COMMENT_SEND_FIRST_LOG = "NXLog sent for the first time."
    const val INTERNAL_STAGE_COMMENT_GMS_ADID = "GMS Adid retrieval has been completed."
    const val INTERNAL_STAGE_COMMENT_GMS_APP_SET_ID = "GMS Appsetid retrieval has been completed."

    const val INTERNAL_STAGE_COMMENT_ENTER_GAME_SCREEN = "It has been entered for the first time."
    const val INTERNAL_STAGE_COMMENT_LOGIN_FIRST = "It has been logged in for the first time."

    /**
     * Holds logs built before the game screen is entered; callers add to it while IO coroutines
     * drain it, so a concurrent queue is used.
     */
    internal val internalLogQueue: Queue<NXPLog> = ConcurrentLinkedQueue<NXPLog>()
    /**
     * Guards only log-body creation, not queueing or storing.
     */
    private val prevStageLock = Any()

    /**
     * Starts false, so every stage is rejected with an error log until this is set to true.
     */
    var isInternalStageOn = false

    /**
     * JvmOverloads also gives Java callers a one-argument form in which info is null.
     */
    @JvmOverloads
    fun enqueueInternalStage(stageCode: Int, info: Map<String, Any>? = null) {
        // While off, the stage is discarded, not kept for later.
        if (!isInternalStageOn) {
            NXDLogger.e("Internal Stage Log OFF.")
            return
        }

        // An unknown code gets an empty comment but still produces a log.
        val comment = getPredefinedComment(stageCode)
        val log = synchronized(prevStageLock) {
            createLogBody(stageCode, comment, info)
        }

        if (!NPALogInfo.getInstance().isEnterGameScreen()) {
            internalLogQueue.add(log)
            NXDLogger.d("Queueing Internal Stability Log. Stage Code : $stageCode, Comment : $comment")

        } else {
            // Each call after entry launches its own coroutine, so drains can run side by side;
            // poll hands each queued log to one coroutine only. Example: stages 1000 and 1001 are
            // queued before entry, and 3000 arrives after it; that coroutine writes 1000, 1001,
            // then 3000.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    while (internalLogQueue.isNotEmpty()) {
                        // Another coroutine may empty the queue between the check and poll; a null
                        // then just re-tests the loop condition.
                        val tmpLog = internalLogQueue.poll() ?: continue
                        // createLog runs at store time, not when the stage was recorded.
                        tmpLog.createLog()
                        enqueueCoreLog(tmpLog)
                    }
                    log.createLog()
                    enqueueCoreLog(log)
                } catch (e: Exception) {
                    NXDLogger.e("Failed to Enqueue Internal Stage Log. Exception : ${e.message}")
                    NXDExceptionManager.writeUncaughtException(e)
                }
            }
        }
    }

    private fun createLogBody(stageCode: Int, comment: String, info: Map<String, Any>? = null): NXPInternalStageLog {
        val log = NXPInternalStageLog()
        val stageLog = log
        stageLog.stageCode = stageCode
        stageLog.comment = comment
        // requestCount, requestTime and elapsedTime use hard casts and throw on a wrong type.
        // errorCode takes any Number and otherwise becomes 0, and error becomes an empty string
        // when it is not a String. Absent keys leave the log's own defaults.
        info?.let {
            info["requestCount"]?.let { stageLog.requestCount = it as Int }
            info["requestTime"]?.let { stageLog.requestTime = it as String }
            info["elapsedTime"]?.let { stageLog.elapsedTime = it as String }
            info["errorCode"]?.let { stageLog.errorCode = (it as? Number)?.toInt() ?: 0 }
            info["error"]?.let { stageLog.error = it as? String ?: "" }
        }
        // Runs after every field above is set.
        stageLog.createLogBody()
        return log
    }

    /**
     * Returns whether the log was stored.
     */
    internal fun enqueueCoreLog(log: NXPLog): Boolean {
        // Counted before the insert, so failed inserts are counted too.
        NPALogProcessingResult.getInstance().addTotalInputLogCount()
        NPALogRepositoryImpl.getInstance().let { logRepository ->
            logRepository.insertSummaryInfo(log.logType, log.summaryType)
            // The log is stored under the log key current at this moment.
            val result = logRepository.insertLog(NPALogInfo.getInstance().getCurrentLogKey(), log)
            // The sender is woken only when the insert reports success.
            if (result) {
                NPALogManager.getInstance().notifyLogSender()
            }
            NXDLogger.d("Enqueue Internal Stability Log. Success : $result, Comment : ${log.logBody["datasdk_comment"]}")
            return result
        }
    }

    private fun getPredefinedComment(stageCode: Int): String {
        return when (stageCode) {
            INTERNAL_STAGE_CODE_INITIALIZE            -> INTERNAL_STAGE_COMMENT_INITIALIZE
            INTERNAL_STAGE_CODE_INITIALIZE_SYSTEM_INFO -> INTERNAL_STAGE_COMMENT_INITIALIZE_SYSTEM_INFO
            INTERNAL_STAGE_CODE_OPEN_DATABASE         -> INTERNAL_STAGE_COMMENT_OPEN_DATABASE
            INTERNAL_STAGE_CODE_UPGRADE_DATABASE      -> INTERNAL_STAGE_COMMENT_UPGRADE_DATABASE
            INTERNAL_STAGE_CODE_ENQUEUE_FIRST_LOG     -> INTERNAL_STAGE_COMMENT_ENQUEUE_FIRST_LOG
            INTERNAL_STAGE_CODE_TIME_SYNC             -> INTERNAL_STAGE_COMMENT_TIME_SYNC
            INTERNAL_STAGE_CODE_GEOIP_SYNC            -> INTERNAL_STAGE_COMMENT_GEOIP_SYNC
            INTERNAL_STAGE_CODE_SEND_FIRST_LOG        -> INTERNAL_STAGE_COMMENT_SEND_FIRST_LOG
            INTERNAL_STAGE_CODE_GMS_ADID              -> INTERNAL_STAGE_COMMENT_GMS_ADID
            INTERNAL_STAGE_CODE_GMS_APP_SET_ID        -> INTERNAL_STAGE_COMMENT_GMS_APP_SET_ID
            INTERNAL_STAGE_CODE_ENTER_GAME_SCREEN     -> INTERNAL_STAGE_COMMENT_ENTER_GAME_SCREEN
            INTERNAL_STAGE_CODE_LOGIN_FIRST           -> INTERNAL_STAGE_COMMENT_LOGIN_FIRST
            else -> ""
        }
    }

    /**
     * GMS 요청 성공/에러 시 내부 스테이지 로그 생성을 위한 함수.
     */
    fun enqueueGmsInternalLog(stageCode: Int, requestCount: Int = 1, errorMessage: String? = null) {
        NXDLogger.d("enqueueGmsInternalLog(), stageCode=$stageCode, requestCount=$requestCount, errorMessage=$errorMessage")
        // requestCount is always present, and error only when errorMessage is non-null; errorCode
        // is never set here. Example: (2003, 3, "timeout") gives requestCount 3 and error
        // "timeout".
        val info = buildMap<String, Any> {
            put("requestCount", requestCount)
            errorMessage?.let { put("error", it) }
        }
        // Goes through the same on-switch and game-screen gate as any other stage.
        enqueueInternalStage(stageCode, info)
    }

}
