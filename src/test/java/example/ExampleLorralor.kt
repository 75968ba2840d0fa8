package example

import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.stat.result.NPAnalyticsResult
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.inface.livestream.NXPLivestreamAndroid
import kr.co.callalin.npaccount.listener.NPAnalyticsListener
import kr.co.callalin.npaccount.lorralor.MTKSDK
import streaming.StreamingManager
import android.os.Looper
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import androidx.test.platform.app.InstrumentationRegistry

/**
 * The QA SDK's job in the example game: the service turns the SDK's features on, the QA
 * server holds a screen-capture command on the first NXLog given, two survey commands on the
 * second and a streaming command on the third, the game starts the SDK and a user signs in, then
 * the game sends the NXLogs (the second twice). What the SDK did is printed.
 */
class ExampleLorralor(private val host: ExampleHost, private val initialize: () -> Any?) {
    private val server = host.server

    /** A command on NXLogs of [type] whose body holds the values of [body]. */
    private fun command(id: String, action: String, type: String, body: JSONObject) = JSONObject(mapOf(
        "commandID" to id,
        "filter" to mapOf("type" to type, "conditions" to JSONArray(body.keys().asSequence().map { key ->
            val valueType = when (body.get(key)) { is Int, is Long -> "int64"; is Number -> "double"; else -> "string" }
            mapOf("operator" to "equal", "valueType" to valueType, "key" to key, "value" to body.get(key).toString())
        }.toList())),
        "action" to mapOf("type" to action, "option" to mapOf("offset" to 0, "duration" to 3000)),
    ))

    private fun send(type: String, body: String) {
        println("[sendNXLog] $type $body")
        host.account.sendNXLog(type, body, object : NPAnalyticsListener {
            override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) {}
            override fun onComplete(result: NPAnalyticsResult) {}
        })
        host.waitUntil(1) { false }
    }

    /**
     * [input]: NXLogs "TYPE JSON", separated by ";".
     */
    fun run(input: String) {
        val logs = input.split(";").map { it.trim() }.filter { it.isNotEmpty() }.map { it.substringBefore(' ') to it.substringAfter(' ', "{}") }
        server.services["3001"] = server.services.getValue("3001") + ("lorralorUsage" to mapOf("useStreaming" to 1, "useSurvey" to 1, "useScreenshot" to 1))
        println("[lorralor] initialize ${initialize()}")
        logs.getOrNull(0)?.let { (type, body) -> server.lorralor.commands.add(command("capture-1", "screenCapture", type, JSONObject(body))) }
        logs.getOrNull(1)?.let { (type, body) ->
            server.lorralor.commands.add(command("survey-1", "survey", type, JSONObject(body)))
            server.lorralor.commands.add(command("survey-2", "survey", type, JSONObject(body)))
        }
        logs.getOrNull(2)?.let { (type, body) -> server.lorralor.commands.add(command("recording-1", "recordingStart", type, JSONObject(body))) }
        server.lorralor.commands.forEach { println("[QA server] holds $it") }

        MTKSDK.setLogger { println("[MTKSDK] $it") }
        MTKSDK.initialize(host.activity)
        // The game's screen comes back to the front, as after the SDK's start.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(host.activity); callActivityOnResume(host.activity) }
        val token = server.issueToken("2001")
        NXToySessionManager.getInstance().onUpdateUser(NXToySession("2001", token, NXToyLoginType.LoginTypeNXCom.value))
        host.waitUntil(10) { server.lorralor.logins.isNotEmpty() }
        server.lorralor.logins.forEach { (user, request) -> println("[QA server] login of $user: $request") }
        host.waitUntil(2) { false }

        logs.forEach { (type, body) -> send(type, body) }
        logs.getOrNull(1)?.let { (type, body) -> send(type, body) }

        // The capture command waits its offset and duration (3 s) on the main thread's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val dialog = host.activity.fragmentManager.findFragmentByTag(NUIWeb.TAG) as? NUIWebDialog
        println("[lorralor] " + (dialog?.let { "survey in the web dialog, page ${shadowOf(it.currentWebView.webView).lastLoadedUrl}" } ?: "no web dialog"))
        if (logs.isNotEmpty()) host.waitUntil(15) { server.lorralor.captures.isNotEmpty() }
        server.lorralor.captures.forEach { (command, shots) -> println("[QA server] $command: ${shots.size} screenshots uploaded") }
        host.waitUntil(3) { server.lorralor.skipped.isNotEmpty() }
        server.lorralor.skipped.forEach { println("[QA server] skipped $it") }
        if (logs.size > 2) host.waitUntil(10) { StreamingManager.events.any { it.startsWith("stop") } }
        StreamingManager.events.forEach { println("[media server] $it") }
    }

    /**
     * [input]: an NXLog "TYPE JSON" that a survey command on the QA server matches; it reaches the
     * SDK as a livestream event on the SDK's target, not through sendNXLog.
     */
    fun livestream(input: String) {
        val (type, body) = input.trim().substringBefore(' ') to input.trim().substringAfter(' ', "{}")
        server.services["3001"] = server.services.getValue("3001") + mapOf("lorralorUsage" to mapOf("useSurvey" to 1), "livestreamUsage" to mapOf("useIM" to 1, "useKpi" to 0))
        server.lorralor.commands.add(command("survey-1", "survey", type, JSONObject(body)))
        println("[lorralor] initialize ${initialize()}")
        host.waitUntil { NXPLivestreamAndroid.IsActive() == 1 }
        MTKSDK.setLogger { println("[MTKSDK] $it") }
        MTKSDK.initialize(host.activity)
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(host.activity); callActivityOnResume(host.activity) }
        NXToySessionManager.getInstance().onUpdateUser(NXToySession("2001", server.issueToken("2001"), NXToyLoginType.LoginTypeNXCom.value))
        host.waitUntil(10) { server.lorralor.logins.isNotEmpty() && server.livestream.connections.values.any { "lorralor" in it.sdkTargets } }
        host.waitUntil(2) { false }
        val nxLog = JSONObject(mapOf("type" to type, type to JSONObject(body))).toString()
        val event = JSONObject(mapOf("ls_data" to mapOf("message" to mapOf("data" to nxLog)))).toString()
        println("[livestream server] sent $nxLog to ${server.livestream.publish("lorralor", "im::sdk_event::lorralor", event, sdkTarget = true)} SDK target(s)")
        host.waitUntil(5) { host.activity.fragmentManager.findFragmentByTag(NUIWeb.TAG) != null }
        val dialog = host.activity.fragmentManager.findFragmentByTag(NUIWeb.TAG) as? NUIWebDialog
        println("[lorralor] " + (dialog?.let { "survey in the web dialog, page ${shadowOf(it.currentWebView.webView).lastLoadedUrl}" } ?: "no web dialog"))
    }
}
