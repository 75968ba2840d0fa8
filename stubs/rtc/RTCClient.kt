// Stand-in for the QA SDK's WebRTC client: only its debug logger, which the stand-in streaming
// writes to.
package rtc

object RTCClient {
    private var logger: (String) -> Unit = {}

    fun setRTCDebugLogger(logger: (String) -> Unit) {
        this.logger = logger
    }

    fun log(message: String) = logger(message)
}
