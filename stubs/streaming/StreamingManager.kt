// Stand-in for the QA SDK's screen streaming (WebRTC to a Janus media server, which is not
// rebuilt here): it records when a stream starts and stops, and ends it at its end time.
package streaming

import android.content.Intent
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import rtc.RTCClient
import java.util.concurrent.CopyOnWriteArrayList

object StreamingManager {
    /** "start <command>" and "stop <command>: <reason>", in order */
    val events: MutableList<String> = CopyOnWriteArrayList()

    private class Stream(val commandId: String, val end: Instant, val onFinished: (Boolean) -> Unit)

    private var current: Stream? = null

    suspend fun start(commandId: String, end: Instant, onFinished: (Boolean) -> Unit) {
        if (current != null) return onFinished(false)
        current = Stream(commandId, end, onFinished)
        events.add("start $commandId")
        RTCClient.log("streaming $commandId until $end")
    }

    fun stopRTCStreaming(reason: String) {
        val stream = current ?: return
        current = null
        events.add("stop ${stream.commandId}: $reason")
        stream.onFinished(true)
    }

    /** The screen-capture consent's answer; a stream without it shows nothing, so it is only noted. */
    fun mediaProjectPermissionHandling(requestCode: Int, resultCode: Int, data: Intent?) {
        RTCClient.log("media projection answer $requestCode: $resultCode")
    }

    /** Ends the stream once its end time has come. */
    fun handleStreamingJob() {
        val stream = current ?: return
        if (Clock.System.now() >= stream.end) stopRTCStreaming("end time")
    }
}
