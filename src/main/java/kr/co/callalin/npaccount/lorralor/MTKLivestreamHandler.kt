/*
 * Pulls a JSON string from livestream events at ls_data.message.data and passes it to the callback
 * given at construction. isSubscribed is the only state.
 */
package kr.co.callalin.npaccount.lorralor

import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core_ktx.core.utils.NXPJsonUtil as NXJsonUtil
import com.callalin.platform.ui.analytics.livestream.NUILivestream

/**
 * Subscribes lazily on the first session change or update, then forwards Lorralor livestream
 * payloads to handleNXLog.
 */
internal class MTKLivestreamHandler(private val handleNXLog: (String) -> Unit): NXPToySessionObserver {

    private var isSubscribed = false

    companion object {
        private const val LIVE_STREAM_SDK_KEY = "lorralor"
        private const val LIVE_STREAM_SDK_TARGET = "lorralor"
        private const val LIVE_STREAM_EVENT_NAME = "im::sdk_event::lorralor"
    }

    internal fun handleLivestreamEvent(eventName: String, body: String) {
        // Other events that arrive under the same SDK key are ignored.
        if (eventName != LIVE_STREAM_EVENT_NAME) { return }

        try {
            // Expects a body like {"ls_data":{"message":{"data":"x"}}}, which yields "x". A
            // non-JSON body, a missing level or a non-string data value throws. The empty catch
            // then drops the event without logging.
            val liveData = NXJsonUtil.fromJsonString(body)!!
                .getAsJsonObject("ls_data")

            val message = liveData
                .getAsJsonObject("message")

            val dataJson = message
                .get("data")
                .asString

            handleNXLog.invoke(dataJson)
        } catch (e: Exception) { }
    }

    private fun subscribe() {
        if (isSubscribed) { return }
        // The flag is set before the SDK calls, so repeated session notifications never register a
        // second handler, even if subscribing throws.
        isSubscribed =  true

        NUILivestream.subscribeSdkTarget(LIVE_STREAM_SDK_TARGET)
        NUILivestream.registerSdkTargetEvent(LIVE_STREAM_SDK_KEY) { eventName, body ->
            handleLivestreamEvent(eventName, body)
        }
    }

    override fun onChange(session: NXToySession?) {
        subscribe()
    }

    override fun onUpdate(session: NXToySession) {
        subscribe()
    }
}
