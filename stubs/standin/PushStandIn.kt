package standin

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The stand-in server's push endpoints: the push token each user registered, and the acks, clicks
 * and logs the devices sent. [npsnOf] gives the user of a sign-in token, or null for one the server
 * did not issue. Each answer is an HTTP status and a JSON body.
 */
class PushStandIn(private val npsnOf: (String) -> String?) {
    /** the push token registered for each npsn */
    val pushTokens: MutableMap<String, String> = ConcurrentHashMap()

    /** the acks, clicks and logs received, as posted */
    val acks: MutableList<JSONObject> = CopyOnWriteArrayList()
    val clicks: MutableList<JSONObject> = CopyOnWriteArrayList()
    val logs: MutableList<JSONObject> = CopyOnWriteArrayList()

    private fun error(status: Int, code: Int, text: String) =
        status to JSONObject(mapOf("errorCode" to code, "error" to text, "errorDescription" to text)).toString()

    /**
     * Registers the body's pushToken for the user of its npToken; an empty pushToken unregisters,
     * which a user with no token registered is refused (90102).
     */
    fun token(body: JSONObject): Pair<Int, String> {
        val npsn = npsnOf(body.optString("npToken")) ?: return error(401, 2001, "invalid token")
        val pushToken = body.optString("pushToken")
        if (pushToken.isNotEmpty()) {
            pushTokens[npsn] = pushToken
        } else if (pushTokens.remove(npsn) == null) {
            return error(404, 90102, "no push token registered for $npsn")
        }
        return 200 to "{}"
    }

    /** the push policies each npsn set */
    val policies: MutableMap<String, JSONObject> = ConcurrentHashMap()

    /**
     * Sets the body's policies for the user of its npToken, if it has any, then answers the user's
     * policies; a user with no push token registered is refused (90102).
     */
    fun policy(body: JSONObject): Pair<Int, String> {
        val npsn = npsnOf(body.optString("npToken")) ?: return error(401, 2001, "invalid token")
        if (!pushTokens.containsKey(npsn)) return error(404, 90102, "no push token registered for $npsn")
        body.optJSONObject("policies")?.let { policies[npsn] = it }
        return 200 to JSONObject().put("policies", policies[npsn] ?: JSONObject()).toString()
    }

    fun keep(list: MutableList<JSONObject>, body: JSONObject): Pair<Int, String> {
        list.add(body)
        return 200 to "{}"
    }
}
