package standin

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The livestream part of the stand-in server (`/livestream/...`): each device's connection, the
 * user token attached to it ([isValidToken] tells a signed-in user's), the streams it subscribed,
 * and the events waiting for its next poll. Its answers are (HTTP status, JSON body).
 */
class LivestreamStandIn(private val isValidToken: (String) -> Boolean) {
    class Connection {
        @Volatile
        var token = ""
        val streams: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val sdkTargets: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val events = LinkedBlockingQueue<JSONObject>()
    }

    object Paths {
        operator fun contains(path: String) = path.startsWith("/livestream/")
    }

    /** the connection of each device (target id) */
    val connections: MutableMap<String, Connection> = ConcurrentHashMap()

    /**
     * Sends an event to each connection that subscribed [stream] (as an SDK target when
     * [sdkTarget]); returns how many got it.
     */
    fun publish(stream: String, eventName: String, body: String, sdkTarget: Boolean = false): Int =
        connections.values.filter { stream in (if (sdkTarget) it.sdkTargets else it.streams) }.onEach {
            it.events.add(JSONObject(mapOf("eventName" to eventName, "body" to body, "sdkTarget" to sdkTarget)))
        }.size

    fun handle(request: PlatformStandInServer.Received, query: String?): Pair<Int, String> {
        if (request.path == "/livestream/poll") {
            val connection = connections[query.orEmpty().removePrefix("targetId=")] ?: return 404 to "[]"
            val events = listOfNotNull(connection.events.poll(1, TimeUnit.SECONDS)) + generateSequence { connection.events.poll() }
            return 200 to JSONArray(events).toString()
        }
        val body = request.json
        val targetId = body.optString("targetId")
        if (request.path == "/livestream/connect") connections[targetId] = Connection()
        val connection = connections[targetId] ?: return 404 to "{}"
        val stream = body.optString("stream")
        when (request.path) {
            "/livestream/disconnect" -> connections.remove(targetId)
            "/livestream/auth" -> body.optString("token").let { token ->
                if (token.isNotEmpty() && !isValidToken(token)) return 401 to "{}"
                connection.token = token
            }
            "/livestream/subscribe" -> {
                if (!isValidToken(connection.token)) return 401 to "{}"
                (if (body.optBoolean("sdkTarget")) connection.sdkTargets else connection.streams).add(stream)
            }
            "/livestream/unsubscribe" -> if (stream.isEmpty()) connection.streams.clear() else connection.streams.remove(stream)
        }
        return 200 to "{}"
    }
}
