/*
 * Builds JSON log records for OBD SDK operations (calls, results and errors) and sends them to the
 * Plex server through a bounded channel that one background coroutine drains. The entry points
 * each assemble a map of common fields plus build, device and, for results and errors, network
 * details. They serialize it with a Gson that can write org.json objects, then hand the string to
 * submit. The consumer re-queues records while no context is set or the network is not validated,
 * and saves records whose send fails as files in the log directory. retransmitPlexLog must run
 * first: it sets the shared application context, without which every entry point returns early,
 * and it re-queues and deletes previously saved files.
 */
package com.callalin.platform.ui.obd.log

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.utils.NXPPackageUtil as NXPackageUtil
import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.NXPStackTraceInfo
import com.callalin.core_ktx.core.log.model.OBD
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.obd.NXPObd
import com.callalin.platform.ui.obd.file.NUIObdFile
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@ExcludeFromDocs
object NUIObdPlexLog {

    /**
     * Each functionName becomes the "name" field of the function object in call and result
     * records.
     */
    enum class PlexLogFunction(val functionName: String) {
        InitializeObd(functionName = "init"),
        CheckBuildVersion(functionName = "check_build_version"),
        CheckResource(functionName = "check_resource"),
        DownloadResource(functionName = "download_resource"),
        CheckResourceVersion(functionName = "check_resource_version"),
        ValidateResource(functionName = "validate_resource"),
        RegisterForWiFiConnectedNotification(functionName = "wifi_notification"),
        RemoveAllResource(functionName = "remove_all_resource")
    }

    data class Error(
        val code: Int = 0,
        val message: String = ""
    ) {
        @Throws(JSONException::class)
        fun toJsonObject(): JSONObject {
            // Round-trips through a JSON string, so the object uses the field names NXPJsonUtil
            // gives this data class; a null string from the util yields an empty object.
            return JSONObject(NXPJsonUtil.toJsonString(this) ?: "{}")
        }
    }

    /**
     * Extends the shared serializeNullsGson setup with JSONObjectAdapter, so the JSONObject values
     * placed in the log maps are written as nested JSON objects rather than by reflection over
     * their fields.
     */
    private val gson: Gson = NXPJsonUtil.serializeNullsGson.newBuilder()
        .registerTypeAdapter(JSONObject::class.java, JSONObjectAdapter())
        .create()

    /**
     * Buffers up to 50 serialized records; once full, send suspends, so the coroutines started by
     * submit wait instead of dropping records.
     */
    internal val loggingRequestChannel: Channel<String> = Channel(capacity = MAXIMUM_LOG_CAPACITY)

    private const val MAXIMUM_LOG_CAPACITY = 50
    /**
     * Written as log_type in every record built here.
     */
    private const val plexIndexPatternKey: String = "obd.sdk.android-log"
    /**
     * Top-level keys for the build, device, function and network sections of a record.
     */
    private const val LOG_KEY_BUILD = "build"
    private const val LOG_KEY_DEVICE = "device"
    private const val LOG_KEY_FUNCTION = "function"
    private const val LOG_KEY_NETWORK = "network"
    /**
     * Assigned only by retransmitPlexLog; until then call, result and error return without
     * logging, and the consumer keeps re-queuing whatever is in the channel.
     */
    private lateinit var applicationContext: Context
    /**
     * SupervisorJob keeps one failed child from cancelling the scope and with it the consumer
     * loop; IO suits the network and file work done here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        // Sends queued logs; requeues them while offline and stores failed ones for later retransmission.
        scope.launch {
            for (logObject in loggingRequestChannel) {
                // When offline, the record is re-queued through submit, which sends from a
                // separate coroutine, so the consumer never suspends on its own full channel; the
                // record moves to the back of the queue, and the one-second delay paces the
                // retries.
                if (!::applicationContext.isInitialized ||
                    NXPDevice.isAvailableNetwork(applicationContext, NetworkCapabilities.NET_CAPABILITY_VALIDATED) == false
                ) {
                    delay(timeMillis = 1000)
                    submit(logJson = logObject)
                    continue
                }
                // The host is whatever URL the config manager holds for the Plex server type; only
                // a failed result leads to the record being saved to disk.
                NXPObd().plexLoggingRequest(
                    host = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Plex),
                    content = logObject
                ).onFailure {
                    // Any file error here is swallowed, so that record is lost but the loop keeps
                    // draining the channel.
                    runCatching {
                        val directory: String = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.LOG)
                        // Millisecond timestamp plus a random UUID keeps names unique even when
                        // two sends fail in the same millisecond.
                        val fileName: String = "${System.currentTimeMillis()}-${UUID.randomUUID()}.log"
                        val file = NUIObdFile(directory, fileName, isCreate = true)
                        file.write(offset = 0, data = logObject)
                    }
                }
            }
        }
    }

    /**
     * First skips leading frames from the VM, Thread and this object itself, stopping at the first
     * frame that matches none. Then it skips frames whose method name starts with
     * functionErrorPlexLog and reports the next one. For example, the frames getThreadStackTrace,
     * getStackTrace, extractStackTrace, error, Foo.functionErrorPlexLog and Bar.load give Bar,
     * load and its line. If every frame is skipped, the result is Unknown, Unknown and 0.
     */
    private fun extractStackTrace(): NXPStackTraceInfo {
        val stackTrace: Array<StackTraceElement> = Thread.currentThread().stackTrace
        var index = 0

        while (index < stackTrace.size) {
            val element: StackTraceElement = stackTrace[index]
            val className: String = element.className

            if (className.startsWith("dalvik.") ||
                className.startsWith("java.lang.Thread") ||
                className == NUIObdPlexLog::class.java.name
            ) {
                index += 1
            } else {
                break
            }
        }

        while (index < stackTrace.size) {
            val element: StackTraceElement = stackTrace[index]
            val className: String = element.className
            val methodName: String = element.methodName

            if (methodName.startsWith("functionErrorPlexLog")) {
                index += 1
                continue
            }

            // Drops the package part: "com.a.Bar" becomes "Bar", a class with no dot keeps its
            // full name, and nested classes keep the "Outer$Inner" form.
            val simpleClassName: String = className.substring(className.lastIndexOf('.') + 1)
            return NXPStackTraceInfo(simpleClassName, methodName, element.lineNumber.toString())
        }

        return NXPStackTraceInfo("Unknown", "Unknown", "0")
    }

    /**
     * Uses UTC with millisecond precision and the US locale so the digits and layout do not vary
     * by device; a new formatter is created per call, so no formatter is shared between threads.
     */
    private fun getCreateDate(): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.format(Calendar.getInstance().time)
    }

    /**
     * Transports are tested in order, and the first match wins. For example, a network reporting
     * both Wi-Fi and cellular is recorded as "wifi". No active network, no capabilities, or any
     * other transport gives "none".
     */
    private fun getNetworkType(applicationContext: Context): NetworkType {
        val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val network = connectivityManager.activeNetwork ?: return NetworkType.DISCONNECTED
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return NetworkType.DISCONNECTED

        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                NetworkType.WIFI
            }

            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                NetworkType.CELLULAR
            }

            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                NetworkType.ETHERNET
            }

            else -> {
                NetworkType.DISCONNECTED
            }
        }
    }

    /**
     * Writes the exception class name and then one "\tat frame" line per element; the message is
     * logged separately by error, and causes and suppressed exceptions are not included.
     */
    private fun stackTrace(throwable: Throwable): String {
        val writer = StringWriter()
        PrintWriter(writer).apply {
            println(throwable.javaClass.name)
            for (element: StackTraceElement in throwable.stackTrace) {
                println("\tat $element")
            }
        }
        return writer.toString()
    }

    /**
     * Each record gets its own coroutine, so callers (including the consumer loop) never suspend.
     * The order in which concurrently launched sends reach the channel is therefore not fixed.
     */
    internal fun submit(logJson: String) {
        scope.launch {
            loggingRequestChannel.send(element = logJson)
        }
    }

    /**
     * Logs the start of an operation; groups, when given, become a JSON array under "groups".
     * Unlike result and error, no network section is added. Failures while building the record are
     * reported through ToyLog.e and nothing is queued.
     */
    fun PlexLogFunction.call(environment: String, marketId: String, groups: Array<String>? = null) {
        if (!::applicationContext.isInitialized) return

        runCatching {
            val functionJsonObject = JSONObject().apply {
                put("name", this@call.functionName)
                put("type", "call")
                groups?.let { groupsArray ->
                    put("groups", JSONArray(groupsArray))
                }
            }

            // guid is the user id of the valid session, or an empty string when there is none.
            val tokenId = NXToySessionManager.getInstance().validSession?.userId
            val logDictionary: Map<String, Any?> = mapOf(
                "instance_id" to ToyLog.instanceId,
                "market_id" to marketId,
                "sdk_version" to "1.6.28",
                "create_date" to getCreateDate(),
                "guid" to (tokenId ?: ""),
                "environment" to environment,
                "log_type" to plexIndexPatternKey,
                LOG_KEY_BUILD to BuildInformation.create(applicationContext),
                LOG_KEY_DEVICE to DeviceInformation.create(applicationContext),
                LOG_KEY_FUNCTION to functionJsonObject
            )

            val logObject: String = gson.toJson(logDictionary) ?: "{}"
            ToyLog.dd("[${this@call.functionName} CallLog] : $logObject")
            submit(logJson = logObject)
        }.onFailure {
            ToyLog.e(
                category = OBD.OBD,
                message = "[PlexLogFunction.call] OBD plex logging transmission failed.: $it"
            )
        }
    }

    /**
     * Records a throwable together with the caller location found by extractStackTrace, its
     * message (empty when null) and the rendered stack trace.
     */
    fun error(environment: String, marketId: String, error: Throwable) {
        if (!::applicationContext.isInitialized) return

        runCatching {
            val stackTraceInfo: NXPStackTraceInfo = extractStackTrace()
            val functionJsonObject = JSONObject().apply {
                put("name", "error")
                put("type", "result")
                put("class_name", stackTraceInfo.className)
                put("method_name", stackTraceInfo.methodName)
                put("line_number", stackTraceInfo.lineNumber)
                put("message", error.message ?: "")
                put("stack_trace", stackTrace(throwable = error))
            }

            val tokenId = NXToySessionManager.getInstance().validSession?.userId
            val logDictionary: Map<String, Any?> = mapOf(
                "instance_id" to ToyLog.instanceId,
                "market_id" to marketId,
                "sdk_version" to "1.6.28",
                "create_date" to getCreateDate(),
                "guid" to (tokenId ?: ""),
                "environment" to environment,
                "log_type" to plexIndexPatternKey,
                LOG_KEY_BUILD to BuildInformation.create(applicationContext),
                LOG_KEY_DEVICE to DeviceInformation.create(applicationContext),
                LOG_KEY_NETWORK to NetworkInformation.create(applicationContext),
                LOG_KEY_FUNCTION to functionJsonObject
            )

            val logObject: String = gson.toJson(logDictionary)
            ToyLog.dd("[${stackTraceInfo.methodName} ErrorLog] : $logObject")
            submit(logJson = logObject)
        }.onFailure {
            ToyLog.e(
                category = OBD.OBD,
                message = "[PlexLogFunction.error] OBD plex logging transmission failed.: $it"
            )
        }
    }

    /**
     * The callback receives the function object after name and type are set, so it can add fields
     * or overwrite them; an exception thrown from it abandons the whole record and is reported
     * through ToyLog.e.
     */
    fun PlexLogFunction.result(
        environment: String,
        marketId: String,
        callback: ((JSONObject) -> Unit)? = null
    ) {
        if (!::applicationContext.isInitialized) return

        runCatching {
            val functionJsonObject = JSONObject().apply {
                put("name", this@result.functionName)
                put("type", "result")
                callback?.invoke(this)
            }

            val tokenId = NXToySessionManager.getInstance().validSession?.userId
            val logDictionary: Map<String, Any?> = mapOf(
                "instance_id" to ToyLog.instanceId,
                "market_id" to marketId,
                "sdk_version" to "1.6.28",
                "create_date" to getCreateDate(),
                "guid" to (tokenId ?: ""),
                "environment" to environment,
                "log_type" to plexIndexPatternKey,
                LOG_KEY_BUILD to BuildInformation.create(applicationContext),
                LOG_KEY_DEVICE to DeviceInformation.create(applicationContext),
                LOG_KEY_NETWORK to NetworkInformation.create(applicationContext),
                LOG_KEY_FUNCTION to functionJsonObject
            )

            val logObject: String = gson.toJson(logDictionary) ?: "{}"
            ToyLog.dd("[${this@result.functionName} ResultLog] : $logObject")
            submit(logJson = logObject)
        }.onFailure {
            ToyLog.e(
                category = OBD.OBD,
                message = "[PlexLogFunction.result] OBD plex logging transmission failed.: $it"
            )
        }
    }

    /**
     * The only place the shared context is set; after that, on the IO scope, every saved file in
     * the log directory is re-queued and deleted.
     */
    fun retransmitPlexLog(applicationContext: Context) {
        NUIObdPlexLog.applicationContext = applicationContext

        scope.launch {
            runCatching {
                val filePath: String = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.LOG)
                // Files saved here by earlier failed sends are picked up on the next call; a
                // record that fails again is written to a new file by the consumer.
                val files: List<String> = NUIObdFile.getFileList(filePath, includeRoot = true)

                for (path: String in files) {
                    val file = NUIObdFile(path)
                    val bytes: ByteArray = file.readAll()
                    // Decodes with the platform default charset.
                    val logString: String = String(bytes)
                    submit(logJson = logString)
                    // Runs right after submit launches its send, so the file is gone while the
                    // record exists only in memory. An exception on any file ends the loop for the
                    // remaining files, which stay on disk.
                    file.deleteSafely()
                }
            }
        }
    }

    /**
     * Write-only adapter: reading throws, and writing recurses through writeValue, so nested
     * objects and arrays keep their structure in the order keys() and indices yield them.
     */
    class JSONObjectAdapter : TypeAdapter<JSONObject>() {
        override fun read(input: JsonReader): JSONObject? {
            throw UnsupportedOperationException()
        }

        override fun write(out: JsonWriter, value: JSONObject?) {
            if (value == null) {
                out.nullValue()
                return
            }

            out.beginObject()
            for (key: String in value.keys()) {
                out.name(key)
                writeValue(out = out, value = value.get(key))
            }
            out.endObject()
        }

        private fun writeArray(out: JsonWriter, value: JSONArray) {
            out.beginArray()
            for (index in 0 until value.length()) {
                writeValue(out = out, value = value.get(index))
            }
            out.endArray()
        }

        private fun writeValue(out: JsonWriter, value: Any) {
            when (value) {
                is JSONObject -> write(out, value)
                is JSONArray -> writeArray(out, value)
                is Number -> out.value(value)
                is Boolean -> out.value(value)
                is String -> out.value(value)
                // Matches the org.json null sentinel by equality and writes JSON null; any type
                // not listed above is written as its toString() text.
                JSONObject.NULL -> out.nullValue()
                else -> out.value(value.toString())
            }
        }
    }

    /**
     * Implemented by the data classes' companions, so each record section is produced by calling
     * create with a context on the type.
     */
    interface OBDPlexDataFactory<T> {
        fun create(applicationContext: Context): T
    }

    data class BuildInformation(
        val number: Int,
        val version: String,
        val name: String
    ) {
        companion object : OBDPlexDataFactory<BuildInformation> {
            /**
             * Combines the app version code, the version name (or "Unknown" if reading it throws)
             * and the application id.
             */
            override fun create(applicationContext: Context): BuildInformation {
                val number: Int = NXPackageUtil.getAppVersionCode(applicationContext)
                val version: String = runCatching { NXPackageUtil.getAppVersion(applicationContext) }.getOrElse { "Unknown" }
                val name: String = NXPackageUtil.getApplicationId(applicationContext)
                return BuildInformation(number, version, name)
            }
        }
    }

    data class NetworkInformation(
        @SerializedName("connection_type")
        val connectionType: String,
        @SerializedName("carrier_name")
        val carrierName: String
    ) {
        companion object : OBDPlexDataFactory<NetworkInformation> {
            /**
             * Reads the object's stored context rather than the parameter; simOperatorName is an
             * empty string when no SIM operator is available.
             */
            override fun create(applicationContext: Context): NetworkInformation {
                val connectionType: String = getNetworkType(applicationContext = NUIObdPlexLog.applicationContext).displayName
                val carrierName: String = (NUIObdPlexLog.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simOperatorName
                return NetworkInformation(connectionType, carrierName)
            }
        }
    }

    data class DeviceInformation(
        val model: String,
        @SerializedName("free_space")
        val freeSpace: Long,
        val country: String,
        val language: String,
        val market: String,
        val adid: String,
        val uuid: String,
        @SerializedName("os_version")
        val osVersion: String
    ) {
        companion object : OBDPlexDataFactory<DeviceInformation> {
            /**
             * Free space is also read through the object's stored context; the OS version is the
             * release string from Build.VERSION.
             */
            override fun create(applicationContext: Context): DeviceInformation {
                val model: String = NXPDevice.getDeviceModel()
                val freeSpace: Long = NUIObdFile.getSpaceAvailable(applicationContext = NUIObdPlexLog.applicationContext)
                val country: String = NXPDevice.getCountry().countryCode
                val language: String = NXPDevice.getLocale().localeCode
                val market: String = NXPApplicationConfigManager.getInstance().storeType
                val adid: String = NXToyCommonPreferenceController.getInstance().advertisingId
                val uuid: String = NXPDevice.getUuid()
                val osVersion: String = Build.VERSION.RELEASE

                return DeviceInformation(model, freeSpace, country, language, market, adid, uuid, osVersion)
            }
        }
    }

    /**
     * displayName is the text written as connection_type in the network section.
     */
    private enum class NetworkType(val displayName: String) {
        WIFI(displayName = "wifi"),
        CELLULAR(displayName = "mobile"),
        ETHERNET(displayName = "ethernet"),
        DISCONNECTED(displayName = "none")
    }
}
