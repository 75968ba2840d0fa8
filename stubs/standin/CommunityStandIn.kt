package standin

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The stand-in server's community endpoints: the communities it holds (by id, with the country
 * each serves), their boards' threads and their new record counts, and the SDK's keys ([sdkKeys], the cart's). [npsnOf]
 * gives the user of a sign-in token, or null for one the server did not issue. Each answer is an
 * HTTP status and a JSON body.
 */
class CommunityStandIn(private val sdkKeys: Map<String, String>, private val npsnOf: (String) -> String?) {
    /** each community's info (userTitle, communityType, communityHome, ...) by id */
    val communities: MutableMap<Long, JSONObject> = ConcurrentHashMap()

    /** the community each country is served */
    val countryCommunities: MutableMap<String, Long> = ConcurrentHashMap()

    /** the threads of each board */
    val boardThreads: MutableMap<Long, JSONArray> = ConcurrentHashMap()

    /** new records of each community, counted for its sender id */
    val newRecords: MutableMap<Long, Int> = ConcurrentHashMap()

    private fun error(status: Int, code: Int, text: String) =
        status to JSONObject(mapOf("errorCode" to code, "errorText" to text, "errorDetail" to "")).toString()

    /**
     * The community the body's moveId names, or else its country's; 3 when there is none.
     */
    fun info(npToken: String?, body: JSONObject): Pair<Int, String> {
        npsnOf(npToken.orEmpty()) ?: return error(401, 2001, "invalid token")
        val id = body.optLong("moveId").takeIf { it > 0 } ?: countryCommunities[body.optString("countryCode")] ?: 0L
        val community = communities[id] ?: return error(404, 3, "no community $id")
        return 200 to JSONObject(community.toString()).put("communityId", id).put("errorCode", 0).toString()
    }

    fun threads(body: JSONObject): Pair<Int, String> {
        val boardId = body.optLong("boardId")
        val threads = boardThreads[boardId] ?: return error(404, 3, "no board $boardId")
        val size = body.optInt("pageSize", threads.length()).coerceAtMost(threads.length())
        val page = JSONArray().also { page -> (0 until size).forEach { page.put(threads.get(it)) } }
        return 200 to JSONObject(mapOf("errorCode" to 0, "boardId" to boardId, "threads" to page)).toString()
    }

    /**
     * The new records of the community whose id ends the sender id, for the board key.
     */
    fun newRecordNum(apiKey: String?, body: JSONObject): Pair<Int, String> {
        if (apiKey != sdkKeys["boara"]) return error(403, 403, "invalid api key")
        val id = body.optString("senderId").takeLastWhile { it.isDigit() }.toLongOrNull() ?: 0L
        val count = newRecords[id] ?: return error(404, 3, "no community $id")
        return 200 to JSONObject(mapOf("result" to mapOf("newRecordNum" to count))).toString()
    }
}
