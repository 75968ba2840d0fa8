package example

import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.inface.livestream.NXPLivestreamAndroid

/**
 * The example's instant message job: the service's settings turn instant messages on, a user
 * signs in, and the game registers, subscribes a topic and receives what the stand-in sends to it.
 */
class ExampleLivestream(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {
    private val account = host.account

    /**
     * Starts the SDK with instant messages on and signs user [npsn] in, once connected.
     */
    fun start(npsn: String = "1001") {
        host.server.services["3001"] = host.server.services.getValue("3001") + ("livestreamUsage" to mapOf("useIM" to 1, "useKpi" to 0))
        print("initialize", host.await<NXToyResult> { done -> account.initialize(host.activity) { done(it) } })
        host.waitUntil { NXPLivestreamAndroid.IsActive() == 1 }
        NXToySessionManager.getInstance().onUpdateUser(NXToySession(npsn, host.server.issueToken(npsn), NXToyLoginType.LoginTypeNXCom.value))
    }

    /**
     * Subscribes [topic], has the stand-in send [eventName] with [body] to it, then unsubscribes and
     * sends it again.
     */
    fun run(topic: String, eventName: String, body: String) {
        start()
        account.registerInstantMessage("""{"key":"example"}""") { print("registerInstantMessage", "event ${it.result.eventName}: ${it.result.body}") }
        account.subscribeInstantMessage(listOf(topic))
        println("[livestream server] sent $eventName to ${host.server.livestream.publish(topic, eventName, body)} subscriber(s)")
        host.waitUntil(3) { false }
        account.unsubscribeInstantMessage(listOf(topic))
        println("[livestream server] after unsubscribing, sent $eventName to ${host.server.livestream.publish(topic, eventName, body)} subscriber(s)")
    }
}
