package standin

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The stand-in server's login history: each device (its uuid) keeps the accounts signed in
 * on it, the latest first, recorded as the sign-in succeeds; the history can be hidden, shown and
 * deleted. A device with more than [MAX_NPSNS] accounts is refused the list.
 */
class AccountMenuStandIn(private val server: PlatformStandInServer) {

    class SignIn(val npsn: String, val time: Long)

    /** the sign-ins of each device, the latest first */
    val histories: MutableMap<String, MutableList<SignIn>> = ConcurrentHashMap()

    /** the devices whose history is hidden */
    val hidden: MutableSet<String> = ConcurrentHashMap.newKeySet()

    val paths = setOf("/sdk/getLoginHistory.nx", "/sdk/deleteLoginHistory.nx", "/sdk/updateExposureLoginHistory.nx")

    /**
     * Signs in through the sign-in part and records a successful sign-in in the device's history.
     */
    fun signIn(body: JSONObject): String = server.auth.answer("/sdk/signIn.nx", body).also { answer ->
        val json = JSONObject(answer)
        val uuid = body.optString("uuid")
        if (json.optInt("errorCode") == 0 && uuid.isNotEmpty()) {
            val npsn = json.getJSONObject("result").getString("guid")
            histories.getOrPut(uuid) { CopyOnWriteArrayList() }.add(0, SignIn(npsn, System.currentTimeMillis() / 1000))
        }
    }

    fun answer(path: String, body: JSONObject): String {
        val uuid = body.optString("uuid")
        return when (path) {
            "/sdk/getLoginHistory.nx" -> history(uuid)
            "/sdk/deleteLoginHistory.nx" -> if (histories.remove(uuid) != null) ok(emptyMap()) else error(LOGIN_HISTORY_NO_DATA, "no login history")
            else -> ok(emptyMap()).also { if (body.optInt("isExposed") == 1) hidden.remove(uuid) else hidden.add(uuid) }
        }
    }

    /** the latest sign-in of each account of the device */
    private fun history(uuid: String): String {
        val latest = histories[uuid].orEmpty().distinctBy { it.npsn }
        if (uuid in hidden || latest.isEmpty()) return JSONObject(mapOf("errorCode" to LOGIN_HISTORY_NO_DATA, "errorText" to "no login history", "result" to mapOf("histories" to emptyList<Any>()))).toString()
        if (latest.size > MAX_NPSNS) return error(LOGIN_HISTORY_EXCEED_NPSN, "too many accounts")
        return ok(mapOf("histories" to latest.mapNotNull { signIn ->
            server.auth.accounts.values.find { it.npsn == signIn.npsn }?.let {
                mapOf("loginType" to it.loginType, "name" to it.name, "email" to it.email.ifEmpty { it.id }, "loginDate" to signIn.time)
            }
        }))
    }

    private fun ok(result: Map<String, Any>) = JSONObject(mapOf("errorCode" to 0, "result" to result)).toString()

    private fun error(code: Int, text: String) = JSONObject(mapOf("errorCode" to code, "errorText" to text, "errorDetail" to text)).toString()

    companion object {
        const val MAX_NPSNS = 5
        const val LOGIN_HISTORY_EXCEED_NPSN = 90038
        const val LOGIN_HISTORY_NO_DATA = 90039
    }
}
