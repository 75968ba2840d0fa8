@file:Suppress("FunctionName")

package com.callalin.platform.inface.livestream

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.platform.inface.livestream.listener.NXPEventListener
import com.callalin.platform.inface.livestream.listener.NXPSdkTargetListener
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Stand-in for the livestream (instant message) native library, which no registry serves: the
 * same native-style API (1 for success, 0 for failure), over HTTP to the livestream server of the
 * configuration (ServerType.Livestream). Once connected it polls the server for the events of the
 * streams it subscribed and hands each to the registered listeners.
 */
object NXPLivestreamAndroid {
    private const val SUCCESS = 1
    private const val FAIL = 0

    private var serverUrl = ""
    private var targetId = ""
    private var values = mapOf<String, Any>()

    @Volatile
    private var poller: Thread? = null
    private var eventListener: NXPEventListener? = null
    private var sdkTargetListener: NXPSdkTargetListener? = null

    fun registerListener(listener: NXPEventListener) {
        eventListener = listener
    }

    fun registerSdkTargetListener(listener: NXPSdkTargetListener) {
        sdkTargetListener = listener
    }

    /**
     * Posts [body] for this device to the server's [path]; 1 when the server took it.
     */
    private fun post(path: String, body: Map<String, Any> = emptyMap()): Int = try {
        val connection = URL("$serverUrl/livestream/$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(JSONObject(body + ("targetId" to targetId)).toString().toByteArray()) }
        if (connection.responseCode == 200) SUCCESS else FAIL
    } catch (e: Exception) {
        FAIL
    }

    fun ConfigSetup(serviceId: String, targetId: String, os: String, hardware: String, appId: String, env: String): Int {
        val url = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Livestream)
        // A connection to another server ends: the next Connect connects to this one.
        if (url != serverUrl) poller = null
        serverUrl = url
        this.targetId = targetId
        values = mapOf("serviceId" to serviceId, "os" to os, "hardware" to hardware, "appId" to appId, "env" to env)
        return if (serverUrl.isEmpty() || targetId.isEmpty()) FAIL else SUCCESS
    }

    fun SetCountry(country: String) {
        values = values + ("country" to country)
    }

    fun SetLocale(locale: String) {
        values = values + ("locale" to locale)
    }

    fun IsActive(): Int = if (poller != null) SUCCESS else FAIL

    /**
     * Connects and polls the server for events until [Disconnect].
     */
    fun Connect(): Int {
        if (poller != null) return SUCCESS
        if (post("connect", values) != SUCCESS) return FAIL
        // The thread is the poller before it starts, so its first check finds itself.
        Thread {
            while (poller === Thread.currentThread()) {
                try {
                    val connection = URL("$serverUrl/livestream/poll?targetId=$targetId").openConnection() as HttpURLConnection
                    val events = JSONArray(connection.inputStream.use { String(it.readBytes()) })
                    for (i in 0 until events.length()) {
                        val event = events.getJSONObject(i)
                        if (event.optBoolean("sdkTarget")) sdkTargetListener?.onEvent(event.getString("eventName"), event.getString("body"))
                        else eventListener?.onEvent(event.getString("eventName"), event.getString("body"))
                    }
                } catch (e: Exception) {
                    if (poller !== Thread.currentThread()) break
                    eventListener?.onEvent("sdk::error", e.toString())
                    Thread.sleep(500)
                }
            }
        }.apply { isDaemon = true; poller = this }.start()
        return SUCCESS
    }

    fun Disconnect(): Int {
        poller = null
        return post("disconnect")
    }

    fun AttachAuth(type: String, token: String): Int = post("auth", mapOf("type" to type, "token" to token))

    fun SubscribeStream(streamName: String): Int = post("subscribe", mapOf("stream" to streamName))

    fun UnsubscribeStream(streamName: String): Int = post("unsubscribe", mapOf("stream" to streamName))

    fun SubscribeStreamSdkTarget(streamName: String): Int = post("subscribe", mapOf("stream" to streamName, "sdkTarget" to true))

    fun ClearSubscribeList(): Int = post("unsubscribe")

    fun NotifyConnectGame(gameId: String, worldId: String, channelId: String): Int =
        post("game", mapOf("gameId" to gameId, "worldId" to worldId, "channelId" to channelId))

    fun UpdateUserConnectionStatus(
        serviceId: String, userId: String, nptoken: String, worldId: String,
        gsMkType: Int, gsMemNo: Int, aliasLt: String, addProperties: String
    ): Int = post(
        "status",
        mapOf("serviceId" to serviceId, "userId" to userId, "worldId" to worldId, "gsMkType" to gsMkType,
            "gsMemNo" to gsMemNo, "aliasLt" to aliasLt, "addProperties" to addProperties)
    )

    fun ClearUserConnectionStatus(): Int = post("status")
}
