package app.cloud

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import model.EventType
import model.KmmAppTestEvent
import model.NxLogModel

/**
 * Manages NXLog events and dispatches them to the appropriate handler
 * */
internal object EventDispatcher {

    private var nxLogEvents: List<KmmAppTestEvent> = emptyList()
    private var actionHandler: ActionHandler = NoOpActionHandler

    /**
     * Handle an NXLogs, if it assigned to a event, the event will be dispatched
     * @param nxLog the NXLog json, for example{"type": "mtk_recording", "mtk_recording":{}}
     * */
    fun handleNXLog(nxLog: String) {
        // Malformed JSON, a non-object root or a non-primitive "type" throws inside here and the
        // log is silently dropped.
        runCatching {
            val nxLogObject = Json.parseToJsonElement(nxLog).jsonObject
            nxLogObject["type"]?.let {
                val type = it.jsonPrimitive.content
                // The payload is the member named by the type's value.
                // {"type":"mtk_recording","mtk_recording":{}} becomes ("mtk_recording", "{}"). A
                // missing member gives "{}"; a non-object member throws and the log is dropped.
                val jsonObject = nxLogObject[type]?.jsonObject?.toString() ?: "{}"
                handleNXLog(type, jsonObject)
            }
        }
    }

    /**
     * Handle an NXLog by its type and its json content
     * */
    fun handleNXLog(key: String, jsonString: String) {
        val event = findEvent(key, jsonString) ?: return
        runEvent(event)
    }

    private fun findEvent(type: String, jsonObject: String): KmmAppTestEvent? {
        // Only the first satisfied event runs, so list order decides which event wins.
        return nxLogEvents.firstOrNull { it.isSatisfied(NxLogModel(type, jsonObject)) }
    }

    private fun handleBookmark(event: KmmAppTestEvent) {
        // Without a session nothing is sent; the no-op handler always reports null.
        actionHandler.sessionId?.let { session ->
            KmmRemoteAppTestNetwork.callBookmark(event.id, session)
        }
    }

    // remove the none-bookmark event to avoid handling duplicate nxlogs
    private fun removeEvent(event: KmmAppTestEvent) {
        if (event.eventType == EventType.BOOKMARK) {
            return
        }
        // Every event sharing this id is removed. Bookmarks are kept so they can fire again.
        nxLogEvents = nxLogEvents.filter { it.id != event.id }
    }

    // handle a client code as an NXLog with empty json content
    fun handleClientCode(eventName: String) {
        // For example, "start" is matched as the NXLog type "mtk_client_code_start".
        handleNXLog("mtk_client_code_$eventName", "{}")
    }

    fun runEvent(event: KmmAppTestEvent) {
        // remove the event to avoid duplicate nxlog
        removeEvent(event)
        when (event.eventType) {
            EventType.BOOKMARK -> handleBookmark(event)
            EventType.QUESTION -> actionHandler.onSurvey(event)
        }
    }

    fun setActionHandler(actionHandler: ActionHandler) {
        this.actionHandler = actionHandler
    }

    // Parse json as login response and set the nxlog events
    internal fun setNXLogEvents(jsonString: String?) {
        // A null or undecodable response yields an empty list and replaces any earlier events.
        nxLogEvents = jsonString
            ?.runCatching { JsonProvider.json.decodeFromString<LoginResponse>(this).result.nxlogEvents }
            ?.getOrNull().orEmpty()
    }
}
