package standin

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The stand-in server's SNS part: the SNS accounts each user connected (each with a token that a
 * vendor's sign-in stand-in issued for it), and each user's friends: the other accounts of the
 * game on an SNS the user connected, by their own sign-in or a connection.
 */
class SnsStandIn(private val server: PlatformStandInServer) {
    class Sns(val snsType: Int, val snsId: String, val snsToken: String)

    /** each user's connected SNS accounts, by type */
    val connections: MutableMap<String, MutableMap<Int, Sns>> = ConcurrentHashMap()

    private fun error(code: Int, text: String) = JSONObject(mapOf("errorCode" to code, "errorText" to text, "errorDetail" to text)).toString()

    /** the SNS accounts of every user: npsn to (type, id) */
    private fun snsAccounts() = server.auth.accounts.values.map { it.npsn to (it.loginType to it.id) } +
        connections.flatMap { (npsn, list) -> list.values.map { npsn to (it.snsType to it.snsId) } }

    fun answer(path: String, body: JSONObject): String {
        val npsn = server.npsnOf(body.optString("npToken")) ?: return error(AuthStandIn.INVALID_AUTH, "not signed in")
        val mine = connections.getOrPut(npsn) { ConcurrentHashMap() }
        val type = body.optInt("snsType")
        val result: Any = when (path) {
            "/sdk/connectSns.nx" -> {
                val sns = Sns(type, body.optString("snsId"), body.optString("snsToken"))
                if (server.auth.vendorTokens[sns.snsToken] != "$type:${sns.snsId}") return error(AuthStandIn.INVALID_AUTH, "not a token of ${sns.snsId}")
                mine[type] = sns
                emptyMap<String, Any>()
            }
            "/sdk/disconnectSns.nx" -> mine.remove(type)?.let { emptyMap<String, Any>() } ?: return error(NOT_CONNECTED, "$type is not connected")
            "/sdk/getSnsTokenList.nx" -> mapOf("snsList" to mine.values.map { mapOf("snsType" to it.snsType, "snsId" to it.snsId, "snsToken" to it.snsToken) })
            else -> {
                val friends = snsAccounts().filter { (other, sns) -> other != npsn && sns.first in mine.keys }
                    .map { (other, sns) -> mapOf("npsn" to other, "snsType" to sns.first.toString(), "snsId" to sns.second) }.sortedBy { it["npsn"] }
                val count = body.optInt("nextCount").takeIf { it > 0 } ?: friends.size
                val from = body.optString("nextKey").toIntOrNull() ?: (body.optInt("page") * count)
                val next = if (from + count < friends.size) (from + count).toString() else ""
                mapOf("friends" to friends.drop(from).take(count), "nextKey" to next)
            }
        }
        return JSONObject(mapOf("errorCode" to 0, "result" to result)).toString()
    }

    companion object {
        const val NOT_CONNECTED = 2404
        val paths = setOf("/sdk/connectSns.nx", "/sdk/disconnectSns.nx", "/sdk/getSnsTokenList.nx", "/sdk/getFriends.nx")
    }
}
