/*
 * Builds JSON log records from log calls, buffers them in memory and posts them to a remote
 * endpoint over OkHttp. addLog masks the caller's feature data, adds device, user and call-site
 * fields, and queues the record; levels above DEBUG are also sent at once. A timer started at init
 * re-sends unsent entries every 60 seconds, and a successful response removes the entry from the
 * buffer. All buffer work runs as coroutine actions that scheduleCoroutineAtFixedRate serializes
 * through the shared top-level mutex.
 */
package com.callalin.core_ktx.core.log.logger

import android.os.Build
import android.os.Bundle
import com.callalin.core_ktx.core.extensions.containsEmail
import com.callalin.core_ktx.core.extensions.getMaskedEmail
import com.callalin.core_ktx.core.log.NXPLogBaseData
import com.callalin.core_ktx.core.log.constant.NXPLogLevel
import com.callalin.core_ktx.core.log.model.NXPLogCategory
import com.callalin.core_ktx.core.log.model.NXPStackTraceInfo
import com.callalin.core_ktx.core.log.model.NXPToyLog
import com.callalin.core_ktx.core.networking.rpcs.log.NXPPlexLoggingRequest
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedList
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.reflect.KProperty1
import kotlin.reflect.jvm.isAccessible
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

object NXPPlexLogger : NXPLogger() {
    private const val MAXIMUM_SEND_LOG_COUNT = 200
    private const val MAXIMUM_LOG_BUFFER_SIZE = 1000
    /**
     * When false, the periodic run stops at the first unsent entry below INFO, so DEBUG entries
     * stay buffered.
     */
    var sendToServer: Boolean = false

    /**
     * Created on first send; only the connect timeout is set, and the other timeouts keep OkHttp
     * defaults.
     */
    private val okHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Entries above DEBUG are pushed to the front and DEBUG entries appended to the tail; only
     * actions run under the mutex add or remove entries.
     */
    private val logBuffer: LinkedList<NXPPlexLoggingRequest> = LinkedList<NXPPlexLoggingRequest>()

    /**
     * The seed time times 10000 plus a random 0..9998, e.g. millis 1000 with draw 42 gives
     * "10000042".
     */
    val instanceID: String =
        (System.currentTimeMillis()*10000+ Random(System.currentTimeMillis()).nextInt(9999)).toString()

    init {
        val scope = CoroutineScope(Dispatchers.IO)
        // Arguments are period then initialDelay, so the first pass runs 60 seconds after init and
        // then every 60 seconds.
        scheduleCoroutineAtFixedRate(
            scope,
            60.seconds,
            60.seconds
        ) {
            val iter = logBuffer.iterator()
            var i = 0
            while (iter.hasNext()) {
                val toyLog = iter.next()

                // i counts sends, so one run sends at most 200 entries before returning.
                if (i >= MAXIMUM_SEND_LOG_COUNT)
                    return@scheduleCoroutineAtFixedRate

                // Entries already in flight are skipped; onFailure clears the flag so a later pass
                // retries them.
                if (toyLog.isSentLog)
                    continue

                if (toyLog.toyLog.logLevel.value >= NXPLogLevel.INFO.value) {
                    i++
                    sendLogToServer(toyLog)
                }
                else {
                    if (sendToServer) {
                        i++
                        sendLogToServer(toyLog)
                    } else
                        break
                }
            }
        }
    }

    private fun enqueueRequest(toyLogRequest: NXPPlexLoggingRequest) {
        val request = Request.Builder()
            .url(toyLogRequest.baseUrl)
            .method(
                method = "POST",
                body = toyLogRequest.toyLog.log.toByteArray(Charsets.UTF_8)
                    .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            ).build()

        // The callback runs on an OkHttp thread, so removal is scheduled as a mutex-guarded action
        // rather than done here.
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                toyLogRequest.isSentLog = false
            }

            override fun onResponse(call: Call, response: Response) {
                // Any response, whatever its status code, counts as delivered and removes the
                // entry.
                response.close()

                val scope = CoroutineScope(Dispatchers.IO)
                // Zero period makes this a one-shot action.
                scheduleCoroutineAtFixedRate(scope, 0.seconds) {
                    logBuffer.remove(toyLogRequest)
                }
            }
        })
    }

    private fun sendLogToServer(toyLog: NXPPlexLoggingRequest) {
        // Marked before enqueueing so a periodic pass running before the callback does not send it
        // twice.
        toyLog.isSentLog = true
        enqueueRequest(toyLog)
    }

    override fun addLog(
        logLevel: NXPLogLevel,
        category: NXPLogCategory?,
        integrationTestCode: String?,
        message: String?,
        featureMap: Map<Any, Any?>?,
        stackTraceInfo: NXPStackTraceInfo
    ) {
        // Levels below DEBUG are never recorded.
        if (logLevel.value < NXPLogLevel.DEBUG.value)
            return

        if (logLevel.value < NXPLogLevel.INFO.value && logBuffer.size > MAXIMUM_LOG_BUFFER_SIZE) {
            // Logs below INFO are dropped once logBuffer holds more than MAXIMUM_LOG_BUFFER_SIZE entries.
            return
        }

        val scope = CoroutineScope(Dispatchers.IO)
        scheduleCoroutineAtFixedRate(
            scope,
            0.seconds
        ) {
            // Masking a map returns a new LinkedHashMap, so the fields added below do not touch
            // the caller's featureMap.
            val plexInfo = LinkedHashMap<Any?, Any?>(maskPersonalDataInObject(featureMap) as Map<*, *>)

            // Null, empty and whitespace-only messages are all stored as "".
            if (message?.trim()?.isEmpty() != false)
                plexInfo["message"] = ""
            else
                plexInfo["message"] = message

            // A new formatter is built on each call and uses UTC, giving millisecond timestamps.
            plexInfo["createDate"] = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                Locale.US
            ).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.run {
                format(Calendar.getInstance().time)
            }

            plexInfo["logLevel"] = logLevel.toString()

            val indexPrefixKey = NXPLogBaseData.plexIndexPatternKey
            // The when has no else, so these branches cover every NXPLogLevel value.
            val prefix = when (logLevel) {
                NXPLogLevel.ERROR -> "error"
                NXPLogLevel.VERBOSE,NXPLogLevel.DEVELOP -> "verbose"
                NXPLogLevel.INFO,NXPLogLevel.DEBUG -> "debug"
            }

            plexInfo["log_type"] = "$indexPrefixKey-$prefix"
            plexInfo["className"] = stackTraceInfo.className
            plexInfo["methodName"] = stackTraceInfo.methodName
            plexInfo["lineNumber"] = stackTraceInfo.lineNumber
            plexInfo["instanceID"] = instanceID
            plexInfo["uuid"] = NXPLogBaseData.uuid
            plexInfo["uuid2"] = NXPLogBaseData.uuid2


            // The test code is added only when it has non-blank text.
            if (integrationTestCode?.trim()?.isEmpty() == false)
                plexInfo["integrationTestCode"] = integrationTestCode

            plexInfo["serviceID"] = NXPLogBaseData.serviceId
            plexInfo["npsn"] = NXPLogBaseData.userId
            plexInfo["deviceModel"] = Build.MODEL
            plexInfo["systemVersion"] = Build.VERSION.RELEASE
            plexInfo["toyVersion"] = "1.6.28"
            plexInfo["userAgent"] = NXPLogBaseData.userAgent

            category?.let {
                plexInfo["category"] = it.major
                plexInfo["subCategory"] = it.sub
            }

            val log = plexInfo.toJsonString()

            val toyLog = NXPToyLog(logLevel, log)

            val frontRequest = NXPPlexLoggingRequest(toyLog)
            // Only DEBUG reaches the else branch, because lower levels returned earlier; it waits
            // for the periodic pass.
            if (logLevel.value > NXPLogLevel.DEBUG.value) {
                logBuffer.offerFirst(frontRequest)
                sendLogToServer(frontRequest)
            } else {
                logBuffer.add(frontRequest)
            }
        }
    }
}

/**
 * Shared by every action that scheduleCoroutineAtFixedRate runs, so buffer changes from addLog,
 * responses and the timer never overlap.
 */
val mutex = Mutex()

/**
 * Reads every property of the runtime class by reflection, forcing access, and maps its name to
 * its current value.
 */
inline fun <reified T : Any> T.asMap(): Map<String, Any?> {
    val props = this::class.members.filterIsInstance<KProperty1<*, *>>().associateBy { it.name }
    return props.keys.associateWith { props[it]?.apply { isAccessible = true }?.call(this) }
}

/**
 * Omits personal data from [sourceObjects]
 *
 * @param sourceObjects Any
 */
internal fun maskPersonalDataInObject(sourceObjects: Any?): Any? =
    sourceObjects?.let { obj ->
        if (obj::class.java.isPrimitive ||
            obj is Byte ||
            obj is Short ||
            obj is Int ||
            obj is Long ||
            obj is Float ||
            obj is Double ||
            obj is Char ||
            obj is Boolean ||
            obj is Void
        ) {
            // Numbers, chars and booleans pass through unchanged.
            obj
        } else if (obj is String) {
            if (obj.containsEmail()) obj.getMaskedEmail() else obj
        } else if (obj::class.isData) {
            // Data classes become a property-name map, which is then masked like any other map.
            maskPersonalDataInObject(obj.asMap())
        } else if (obj is Bundle) {
            val hashMap = LinkedHashMap<String, Any?>()
            for (key in obj.keySet()) {
                // Null Bundle values become the string "null" before the map is masked.
                hashMap[key] = obj.get(key) ?: "null"
            }
            maskPersonalDataInObject(hashMap)
        } else if (obj is List<*>) {
            obj.map { maskPersonalDataInObject(it) }
        } else if (obj is Map<*, *>) {
            // Keys match these names case-insensitively and in full, so "Password" is hidden but
            // "userPassword" is not.
            val restricted = arrayOf(
                "pw",
                "password",
                "pass_word",
                "passwd",
                "token",
                "thirdPartyToken",
                "accessToken",
                "key_accessToken",
                "nptoken",
                "access_Token",
                "PhoneNumber",
                "Phone_Number"
            )
            val modifiedMap: MutableMap<Any?, Any?> = LinkedHashMap()
            val origMap: Map<*, *> = obj
            for (key in origMap.keys) {
                // Null keys are dropped from the result.
                if (key == null) continue
                if (key is String) {
                    var containsRestricted = false
                    for (str in restricted) {
                        if (key.equals(str, true)) {
                            containsRestricted = true
                            break
                        }
                    }
                    if (containsRestricted) {
                        modifiedMap[key] = "hidden"
                        continue
                    }
                }
                // Values are masked recursively and keys are stored via toString, e.g. {"pw":"x",
                // 5:null, "a":3} becomes {"pw":"hidden", "5":"null", "a":3}.
                val modified = origMap[key]?.let { maskPersonalDataInObject(it) }
                if (modified == null) {
                    modifiedMap[key.toString()] = "null"
                } else {
                    modifiedMap[key.toString()] = modified
                }
            }
            modifiedMap
        } else {
            // Any other object is reduced to its toString text.
            obj.toString()
        }
    } ?: sourceObjects

/**
 * Runs action after initialDelay and then once per period; a zero period runs it exactly once.
 */
fun scheduleCoroutineAtFixedRate(
    scope: CoroutineScope,
    period: Duration,
    initialDelay: Duration = Duration.ZERO,
    action: RunnableCoroutine
) {
    scope.launch {
        delay(initialDelay)
        while (true) {
            // Each run is a child coroutine that waits for the mutex, so a slow action delays
            // later runs rather than overlapping them.
            launch {
                mutex.withLock { action.run() }
            }
            delay(period)
            // Checked after the first launch, so a zero period still yields one run.
            if (period == Duration.ZERO) break
        }
    }
}

internal fun <K, V> HashMap<K, V>.toJsonString(): String {
    // The cast lets JSONObject take the map directly; the map must be built so its keys become
    // JSON field names.
    return JSONObject(this as Map<*, *>).toString()
}
