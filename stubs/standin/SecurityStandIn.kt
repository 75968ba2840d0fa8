package standin

import org.json.JSONObject
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the security servers, held by [PlatformStandInServer]: the trusted devices of each
 * user (their status, and the pages that register and remove them) and the Nexon OTP check (the
 * security info of an account, its OTP page, the check of the page's completion token and the
 * devices registered to skip it). An account requires OTP once [otpCodes] holds its code.
 */
class SecurityStandIn(private val server: PlatformStandInServer) {

    class Reply(val status: Int, val body: String, val html: Boolean = false)

    /** the OTP code of each account (npsn) that requires OTP */
    val otpCodes: MutableMap<String, String> = ConcurrentHashMap()

    /** the trusted devices (UUIDs) of each user (npsn), in the order registered */
    val trustedDevices: MutableMap<String, MutableList<String>> = ConcurrentHashMap()

    var maxTrustedDevices = 3

    /** the devices each account (npsn) registered to skip its OTP page */
    private val otpDevices: MutableMap<String, MutableSet<String>> = ConcurrentHashMap()

    /** the account (npsn) of each OTP request token, and of each completion token with the code typed */
    private val requestTokens: MutableMap<String, String> = ConcurrentHashMap()
    private val completions: MutableMap<String, Pair<String, String>> = ConcurrentHashMap()

    operator fun contains(path: String) = path == "/security/trusted-device" || path.startsWith("/mobile/devices") || path == "/otp/auth" || path in otpPaths

    private val otpPaths = setOf(
        "/sdk/getUserSecurityInfo.nx", "/sdk/getUserSecurityInfoLookup.nx",
        "/sdk/registerMobileDeviceWithNexonOtp.nx", "/sdk/validateSecurityInfoWithNexonOtp.nx"
    )

    private fun json(vararg values: Pair<String, Any>) = Reply(200, JSONObject(mapOf(*values)).toString())

    private fun error(code: Int, text: String) = json("errorCode" to code, "errorText" to text, "errorDetail" to text)

    private fun query(query: String?) = query.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    fun answer(request: PlatformStandInServer.Received, rawQuery: String?): Reply {
        val values = query(rawQuery)
        return when (request.path) {
            "/security/trusted-device" -> server.npsnOf(request.headers["auth-token"].orEmpty())
                ?.let { json("result" to mapOf("status" to trustedStatus(it, request.json.optString("mid")), "max_device_count" to maxTrustedDevices)) }
                ?: Reply(401, JSONObject(mapOf("code" to 205001, "message" to "auth token refused")).toString())
            "/mobile/devices/register", "/mobile/devices/delete" -> devicePage(request.path, values)
            "/otp/auth" -> otpPage(values)
            in otpPaths -> otp(request.path, request.json)
            else -> Reply(200, "<html><body><h1>${request.path}</h1><p>${rawQuery.orEmpty().replace("&", "<br>")}</p></body></html>", html = true)
        }
    }

    /** 1 registered, 2 not this device, 3 no device at all, 4 no room for this one */
    private fun trustedStatus(npsn: String, mid: String): Int {
        val devices = trustedDevices[npsn].orEmpty()
        return when {
            mid in devices -> 1
            devices.isEmpty() -> 3
            devices.size >= maxTrustedDevices -> 4
            else -> 2
        }
    }

    /**
     * The device page's buttons, as the signed-in user ([values] token) presses them: register the
     * device mid, or remove the device key; the answer is where the page goes next.
     */
    private fun devicePage(path: String, values: Map<String, String>): Reply {
        val npsn = server.npsnOf(values["token"].orEmpty()) ?: return Reply(401, JSONObject(mapOf("redirect" to "safetydevice://close")).toString())
        val devices = trustedDevices.getOrPut(npsn) { java.util.concurrent.CopyOnWriteArrayList() }
        val redirect = if (path.endsWith("/register")) {
            val mid = values["mid"].orEmpty()
            if (mid.isEmpty() || devices.size >= maxTrustedDevices) "safetydevice://close" else "safetydevice://registration".also { if (mid !in devices) devices.add(mid) }
        } else {
            val key = values["key"].orEmpty()
            if (!devices.remove(key)) "safetydevice://close" else "safetydevice://delete?key=$key&remain=${devices.size}"
        }
        return Reply(200, JSONObject(mapOf("redirect" to redirect)).toString())
    }

    /**
     * The OTP page: the code typed for the account of the request token; the page ends on the
     * success scheme with a completion token, which the server checks, or on the failure scheme
     * (4000) for a request token it did not issue.
     */
    private fun otpPage(values: Map<String, String>): Reply {
        val npsn = requestTokens[values["authRequestToken"].orEmpty()]
            ?: return Reply(200, JSONObject(mapOf("redirect" to "nexonotp://failure?code=4000")).toString())
        val completion = UUID.randomUUID().toString()
        completions[completion] = npsn to values["code"].orEmpty()
        return Reply(200, JSONObject(mapOf("redirect" to "nexonotp://success?token=$completion")).toString())
    }

    private fun securityId(npsn: String, token: String) = Base64.getEncoder().encodeToString("$npsn|$token".toByteArray())

    /**
     * The security info of an account: not an OTP user (0, a security token to sign in with), an OTP
     * user (1, a request token for its OTP page) or one on a registered device (2, a security token),
     * with "memberSN|token" in base64; the member serial number is the npsn.
     */
    private fun securityInfo(npsn: String, device: String): Reply {
        if (!otpCodes.containsKey(npsn)) return json("errorCode" to 0, "result" to mapOf("securityState" to 0, "securityId" to server.issueToken(npsn)))
        val registered = device in otpDevices[npsn].orEmpty()
        val token = if (registered) server.issueToken(npsn) else UUID.randomUUID().toString().also { requestTokens[it] = npsn }
        val state = if (registered) 2 else 1
        return json("errorCode" to 0, "result" to mapOf("securityState" to state, "securityId" to securityId(npsn, token)))
    }

    private fun otp(path: String, body: JSONObject): Reply = when (path) {
        "/sdk/getUserSecurityInfo.nx" -> {
            val account = server.auth.accounts.values.firstOrNull {
                it.npsn == body.optLong("userNo").toString() || (body.has("id") && it.loginType == body.optInt("loginType") && it.id == body.optString("id"))
            }
            account?.let { securityInfo(it.npsn, body.optString("deviceIdentifier")) } ?: error(AuthStandIn.INVALID_AUTH, "no such account")
        }
        "/sdk/getUserSecurityInfoLookup.nx" -> {
            val npsn = String(Base64.getDecoder().decode(body.optString("securityId"))).substringBefore('|')
            if (otpCodes.containsKey(npsn)) securityInfo(npsn, body.optString("deviceIdentifier")) else error(AuthStandIn.INVALID_AUTH, "no such account")
        }
        "/sdk/registerMobileDeviceWithNexonOtp.nx" -> {
            val npsn = body.optLong("memberSN").toString()
            if (!otpCodes.containsKey(npsn)) error(AuthStandIn.INVALID_AUTH, "no such account")
            else json("errorCode" to 0).also { otpDevices.getOrPut(npsn) { ConcurrentHashMap.newKeySet() }.add(body.optString("deviceIdentifier")) }
        }
        else -> {
            val (npsn, code) = completions.remove(body.optString("completionToken")) ?: ("" to "")
            when {
                npsn.isEmpty() || npsn != body.optLong("memberSN").toString() -> error(WRONG_COMPLETION_TOKEN, "unknown completion token")
                code != otpCodes[npsn] -> error(WRONG_OTP_CODE, "wrong OTP code")
                else -> json("errorCode" to 0, "result" to mapOf("toySecurityToken" to server.issueToken(npsn), "securityState" to 1))
            }
        }
    }

    companion object {
        const val WRONG_OTP_CODE = 60401
        const val WRONG_COMPLETION_TOKEN = 60402
    }
}
