/*
 * Records SDK errors, both request failures and uncaught exceptions on registered threads, by
 * appending serialized entries to a file, and later sends them as exception logs. Every writer
 * goes through writeException, which adds time-sync, occurrence-time and uptime fields.
 * postExceptionLogs reads the file through readException and createExceptionLogs, posts each log,
 * and after a successful post deletes the sent entries with deleteExceptionMessage. LOCK
 * serializes file reads, writes and deletes and guards currentExceptionCount, which caps
 * request-failure records until a successful post resets it. isUncaughtExceptionOn must be set
 * before registerUncaughtExceptionHandler, or no handler is installed.
 */
package com.callalin.datasdk.exception

import android.os.Looper
import android.util.Log

import com.callalin.datasdk.core.NPAContextManager
import com.callalin.datasdk.core.NPALogInfo
import com.callalin.datasdk.core.NPALogSendWorker
import com.callalin.datasdk.core.NPATimeManager
import com.callalin.datasdk.feature.offline.NPAOfflineInfo
import com.callalin.datasdk.log.NXDExceptionLog
import com.callalin.datasdk.network.NPANetwork
import com.callalin.datasdk.network.NPAResponse
import com.callalin.datasdk.util.NPAConvertUtil
import com.callalin.core_ktx.core.utils.NXPStringUtil
import com.callalin.datasdk.util.NPAFileManager
import com.callalin.datasdk.util.NPAStringUtil
import com.callalin.datasdk.util.NXDLogger

object NXDExceptionManager {
    const val META_KEY_UNCAUGHT_EXCEPTION_ON = "com.callalin.platform.AnalyticsUncaughtExceptionOn"
    const val EXCEPTION_ARRAY_KEY = "crashdumps"
    const val EXCEPTION_LIMIT_COUNT = 10
    const val EXCEPTION_MESSAGE_KEY = "exceptionmessage"
    const val EXCEPTION_STACKTRACE_KEY = "stacktrace"
    const val EXCEPTION_TIMESYNC_KEY = "exceptiontimesync"
    const val EXCEPTION_OCCURREDTIME_KEY = "occurredtime"
    const val EXCEPTION_SDKPLAYTIME_KEY = "sdkplaytime"
    const val EXCEPTION_FILE_PACKAGE_NAME = "/analytics_subdata/exception"
    const val EXCEPTION_FILE_NAME = "nexonanalytics_exception.txt"
    const val ERROR_BODY_MAX_LEN = 1024

    /**
     * Must be true before registerUncaughtExceptionHandler is called; otherwise registration is
     * skipped.
     */
    var isUncaughtExceptionOn = false
    private val LOCK = Object()
    /**
     * Guarded by LOCK; counts request-failure records written since the last successful post.
     */
    private var currentExceptionCount = 0
    /**
     * Set by the installed handler when a registered thread throws an uncaught exception; only
     * this object can change it.
     */
    var isOccurrenceUncaughtException = false
        private set

    private fun getOccurredTime(): String {
        return NPAConvertUtil.convertToTimeString(
            NPATimeManager.getInstance().getFixedCurrentTime()
        )
    }

    /**
     * The uptime value is divided by 1000 and printed with three decimals, so 12345 becomes
     * 12.345.
     */
    private fun getSdkUpTime(): String {
        return NPAStringUtil.formatWithUSLocale(
            "%.3f",
            NPATimeManager.getInstance().getCurrentUpTimestamp() / 1000.0
        )
    }

    /**
     * Null bodies and bodies up to ERROR_BODY_MAX_LEN pass through unchanged; a 1500-character
     * body becomes its first 1024 characters plus the truncated marker.
     */
    private fun truncateErrorBody(body: String?): String? {
        return if ((body?.length ?: 0) > ERROR_BODY_MAX_LEN) {
            body?.substring(0, ERROR_BODY_MAX_LEN) + "...(truncated)"
        } else {
            body
        }
    }

    private fun writeException(exceptionData: Map<String, Any>) {
        val fileManager = NPAFileManager.getInstance()
        // The extra fields are stamped inside the lock, so entries are appended one at a time in
        // the order they were timestamped.
        synchronized(LOCK) {
            val exception = exceptionData.toMutableMap()
            exception[EXCEPTION_TIMESYNC_KEY] = NPATimeManager.getInstance().isTimeSync()
            exception[EXCEPTION_OCCURREDTIME_KEY] = getOccurredTime()
            exception[EXCEPTION_SDKPLAYTIME_KEY] = getSdkUpTime()
            exception["moduleVersion"] = "4.5.0"
            val exceptionWriteData = NPAConvertUtil.convertMapToString(exception)
            NXDLogger.d("Exception Msg : $exceptionWriteData")
            fileManager.writeAppendableFile(
                NPAContextManager.getInstance().getContext(),
                exceptionWriteData, EXCEPTION_FILE_PACKAGE_NAME, EXCEPTION_FILE_NAME
            )
            NXDLogger.i("Writing Exception, Completed!")
        }
    }

    fun clearException(): Boolean {
        synchronized(LOCK) {
            val isDeleted = NPAFileManager.getInstance().deleteFile(
                NPAContextManager.getInstance().getContext(),
                "$EXCEPTION_FILE_PACKAGE_NAME/$EXCEPTION_FILE_NAME"
            )
            NXDLogger.d("File Delete Success : $isDeleted")
            return isDeleted
        }
    }

    /**
     * The new exception keeps e's message and stack trace, so the report still points to where the
     * database failure happened.
     */
    fun createDatabaseException(e: Exception): NXDDatabaseException {
        val nxdError = NXDDatabaseException(e.message).apply {
            stackTrace = e.stackTrace
        }
        return nxdError
    }

    /**
     * Builds text such as "Send failed. ErrorCode: 500, ErrorBody:oops" and leaves out the body
     * part when it is null or empty. The text is then recorded subject to the offline check and
     * the count cap.
     */
    fun createErrorMessage(error: String, response: NPAResponse) {
        val responseBody = truncateErrorBody(response.getBody())
        val errorMessageBuilder = StringBuilder()
            .append(NPAStringUtil.formatWithUSLocale("%s. ErrorCode: %d", error, response.getStatusCode()))
        if (!NXPStringUtil.isNullOrEmpty(responseBody)) {
            errorMessageBuilder.append(
                NPAStringUtil.formatWithUSLocale(", ErrorBody:%s", responseBody)
            )
        }
        tryWriteRequestFailErrorException(errorMessageBuilder.toString())
    }

    /**
     * Each stored entry is parsed into a map and turned into an NXDExceptionLog. Entries that fail
     * to parse, or whose createLogBody returns false, are dropped, and null is returned when
     * nothing usable remains.
     */
    fun createExceptionLogs(): List<NXDExceptionLog>? {
        val exceptions = readException()
        if (exceptions == null) {
            NXDLogger.i("Exception Log is empty!")
            return null
        }

        val exceptionLogs = arrayListOf<NXDExceptionLog>()
        exceptions.forEach {
            var exceptionLog: NXDExceptionLog? = null
            try {
                val exceptionMap = NPAConvertUtil.fromListJson(it)
                exceptionLog = NXDExceptionLog()
                exceptionLog.exceptionInfo = exceptionMap
                if (!exceptionLog.createLogBody()) {
                    exceptionLog = null
                }
            } catch (e: Exception) {
                NXDLogger.e("createExceptionLog(), $e, exception:$it")
                exceptionLog = null
            }

            exceptionLog?.let { exception ->
                exceptionLogs.add(exception)
            }
        }

        return exceptionLogs.ifEmpty { null }
    }

    /**
     * Removes exceptionCount entries from the file, then deletes the file if that left it empty;
     * returns the count reported by the file manager.
     */
    fun deleteExceptionMessage(exceptionCount: Int): Int {
        val fileManager = NPAFileManager.getInstance()
        synchronized(LOCK) {
            val count = fileManager.deleteFileContent(
                NPAContextManager.getInstance().getContext(),
                "$EXCEPTION_FILE_PACKAGE_NAME/$EXCEPTION_FILE_NAME",
                exceptionCount
            )
            NXDLogger.d("File Content Delete Count : $count")
            fileManager.deleteFileForZeroLength(
                NPAContextManager.getInstance().getContext(),
                "$EXCEPTION_FILE_PACKAGE_NAME/$EXCEPTION_FILE_NAME"
            )
            return count
        }
    }

    /**
     * Sends stored logs one by one and stops at the first log whose createLog or post fails,
     * leaving the remaining entries for a later call.
     */
    fun postExceptionLogs() {
        val logs = createExceptionLogs()
        if (logs == null) {
            NXDLogger.i("The exception log does not exist.")
            return
        }
        logs.forEach {
            if (!it.createLog()) {
                return
            }

            val timeManagerInstance = NPATimeManager.getInstance()
            val logTime = it.createLogTime + timeManagerInstance.getTimeDiff()
            val log = it.log

            log["countryname"] =
                NPALogInfo.getInstance().getCountryName()
            log["timesync"] =
                timeManagerInstance.isTimeSync()
            log["createdate"] =
                NPAConvertUtil.convertToTimeString(logTime)

            val body = NPAConvertUtil.convertMapToString(it.log)
            val isSuccess = NPANetwork.getInstance().postNxLog(body, NPALogSendWorker.getDomain())
            if (!isSuccess) {
                return
            }

            // A successful post makes room for new request-failure records by resetting the cap
            // counter.
            synchronized(LOCK) {
                currentExceptionCount = 0
            }

            // Deletion is sized by the crashdumps list of the log just sent; if that key is
            // missing or not a list, nothing is deleted.
            val ladt = it.logBody[EXCEPTION_ARRAY_KEY] as? List<Any?>
            ladt?.let { arrayList ->
                deleteExceptionMessage(arrayList.size)
            }

        }
    }

    /**
     * Reads the file split into entries under a fixed size limit; returns null when it yields no
     * entries.
     */
    fun readException(): List<String>? {
        val fileManager = NPAFileManager.getInstance()
        synchronized(LOCK) {
            val exceptions = fileManager.readFileBySplitting(
                NPAContextManager.getInstance().getContext(), 524288L,
                "$EXCEPTION_FILE_PACKAGE_NAME/$EXCEPTION_FILE_NAME"
            )
            if (exceptions.isNullOrEmpty()) {
                return null
            } else {
                NXDLogger.d("Success Exception File Read !")
                return exceptions
            }
        }
    }

    /**
     * No handler is installed on the main looper's thread.
     */
    fun registerUncaughtExceptionHandler(thread: Thread) {
        if (thread == Looper.getMainLooper().thread) {
            NXDLogger.i("Fail Register Uncaught Exception Handler, thread name: ${thread.name}")
            return
        }

        if (!isUncaughtExceptionOn) {
            NXDLogger.i("Uncaught Exception Log is OFF, in registerUncaughtExceptionHandler")
            return
        }

        // The existing handler is captured, so the new one writes the record first and then
        // delegates to it, keeping the usual crash handling.
        val handler = thread.uncaughtExceptionHandler
        thread.uncaughtExceptionHandler =
            Thread.UncaughtExceptionHandler { t: Thread?, e: Throwable? ->
                isOccurrenceUncaughtException = true

                // write error log
                writeUncaughtException(e!!)

                // call origin handler
                handler?.uncaughtException(thread, e)
            }

        NXDLogger.i("Set Register Uncaught Exception Handler, thread name: ${thread.name}")
    }

    /**
     * Returns false without counting when offline mode is on, or when EXCEPTION_LIMIT_COUNT
     * records were already written since the last reset. For example, an eleventh failure before a
     * successful post is not written.
     */
    fun tryWriteRequestFailErrorException(errorMessage: String): Boolean {

        if (NPAOfflineInfo.getInstance().isOfflineModeOn()) {
            NXDLogger.i("tryWriteRequestFailErrorException(), Offline mode is turned on")
            return false
        }

        synchronized(LOCK) {
            // The check, the increment and the write share one lock, so concurrent callers cannot
            // exceed the cap.
            val exceptionSnapshotCount = currentExceptionCount
            if (exceptionSnapshotCount >= EXCEPTION_LIMIT_COUNT) {
                NXDLogger.i("tryWriteRequestFailErrorException(), The count exceeded the limit")
                return false
            }
            currentExceptionCount += 1

            writeRequestFailErrorException(errorMessage)
        }
        NXDLogger.d("tryWriteRequestFailErrorException(), $errorMessage")
        return true
    }

    fun writeRequestFailErrorException(errorMessage: String) {
        val dictionary = mapOf(
            EXCEPTION_MESSAGE_KEY to errorMessage
        )
        writeException(dictionary)
    }

    fun writeUncaughtException(throwable: Throwable) {
        val stackTraceString = Log.getStackTraceString(throwable)
        val dictionary = mapOf(
            EXCEPTION_STACKTRACE_KEY to stackTraceString,
            EXCEPTION_MESSAGE_KEY to throwable.toString(),
        )
        writeException(dictionary)
    }

}
