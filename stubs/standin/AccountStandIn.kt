package standin

import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The stand-in server's account part: account deletion, its status and its recovery,
 * leaving a game, the web tokens of the Nexon account pages, and the guest backup codes, answered
 * from the accounts of [AuthStandIn].
 */
class AccountStandIn(private val server: PlatformStandInServer) {

    /** the npsn of each account being deleted */
    val deleted: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** the guest npsn of each backup code that has not been restored yet */
    val backupCodes: MutableMap<String, String> = ConcurrentHashMap()

    /** the npsn of each web token issued for the account pages */
    val webTokens: MutableMap<String, String> = ConcurrentHashMap()

    private fun error(code: Int, text: String) = JSONObject(mapOf("errorCode" to code, "errorText" to text, "errorDetail" to text)).toString()

    private fun ok(result: Map<String, Any> = emptyMap()) = JSONObject(mapOf("errorCode" to 0, "result" to result)).toString()

    private fun accountOf(npsn: String?) = server.auth.accounts.values.find { it.npsn == npsn }

    fun answer(path: String, headers: Map<String, String>, body: JSONObject): String {
        if (path == "/sdk/validateMGToken.nx") {
            return if (body.optString("mgToken") in backupCodes) ok() else error(AuthStandIn.INVALID_AUTH, "invalid backup code")
        }
        val token = body.optString("npToken")
        val npsn = if (path == "/sdk/getJoinServiceListByNpsn.nx") headers["npsn"] else server.npsnOf(token)
        val account = accountOf(npsn) ?: return error(AuthStandIn.INVALID_AUTH, "not signed in")
        return when (path) {
            "/sdk/deleteAccount.nx" -> ok().also { deleted.add(account.npsn) }
            "/sdk/recoverUser.nx" -> if (deleted.remove(account.npsn)) ok() else error(NO_ACTION_REQUIRED, "the account is not being deleted")
            "/sdk/getNexonUserStatus.nx" -> if (account.npsn in deleted) error(WITHDRAWAL_PROCESSING, "the account is being deleted") else ok()
            "/sdk/getEncryptTokenByNexonSN.nx" -> if (account.loginType != AuthStandIn.NXCOM) error(AuthStandIn.INVALID_AUTH, "not a Nexon account")
                else ok(mapOf("encrypt" to UUID.randomUUID().toString().also { webTokens[it] = account.npsn }))
            // the games the account plays: this one, where it agreed the terms
            "/sdk/getJoinServiceListByNpsn.nx" -> ok(mapOf(
                "mobileList" to if (account.agreedTerms.isEmpty()) emptyList() else listOf(mapOf("serviceTitle" to "Game ${headers["x-toy-service-id"]}")),
                "pcList" to emptyList<Any>()
            ))
            // leaving the game drops its terms agreement and signs the account out
            "/sdk/unregisterService.nx" -> ok().also { account.agreedTerms.clear(); server.revokeToken(token) }
            "/sdk/createMGToken.nx" -> if (account.loginType != AuthStandIn.GUEST) error(UNSUPPORTED, "only a guest has a backup code")
                else ok(mapOf(
                    "mgToken" to UUID.randomUUID().toString().replace("-", "").take(10).uppercase().also { backupCodes[it] = account.npsn },
                    "expireDate" to System.currentTimeMillis() / 1000 + 7 * 24 * 3600
                ))
            "/sdk/restoreGuestData.nx" -> restore(body, account)
            "/sdk/encryptForIdentityVerification.nx" ->
                ok(mapOf("state" to UUID.randomUUID().toString(), "webToken" to UUID.randomUUID().toString().also { webTokens[it] = account.npsn }))
            else -> error(404, "unknown $path")
        }
    }

    /**
     * The Nexon account deletion page, as its form answers once the user confirms: the account of
     * the web token (appcrypt) is being deleted, and the page goes on to its success scheme; with a
     * token it did not issue, it closes.
     */
    fun secedePage(query: String?): String {
        val appCrypt = query.orEmpty().split('&').firstOrNull { it.startsWith("appcrypt=") }?.substringAfter('=')
        val npsn = webTokens.remove(appCrypt) ?: return JSONObject(mapOf("redirect" to "nxp://webviewclose")).toString()
        deleted.add(npsn)
        return JSONObject(mapOf("redirect" to "nxp://NexonComSecedeSuccess")).toString()
    }

    /** the Nexon ids a password reset mail was sent to */
    val passwordResets: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    /**
     * The Nexon account search pages, as their forms answer: the id of the account of the e-mail
     * typed in (searchid), or the id typed in, to which a reset mail goes (searchpw); an account
     * they do not find closes the page.
     */
    fun searchPage(path: String, query: String?): String {
        val values = query.orEmpty().split('&').associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val found = server.auth.accounts.values.find {
            it.loginType == AuthStandIn.NXCOM && if (path.endsWith("searchid.aspx")) it.email == values["email"] else it.id == values["id"]
        } ?: return JSONObject(mapOf("redirect" to "nxp://webviewclose")).toString()
        if (path.endsWith("searchpw.aspx")) passwordResets.add(found.id)
        return JSONObject(mapOf("redirect" to "nxp://NexonComSearchSuccess?id=${found.id}")).toString()
    }

    /** the npsn whose holder or parent each identity key verified */
    val identityKeys: MutableMap<String, String> = ConcurrentHashMap()

    /**
     * InSign's identity page, as its form answers once the person is verified: an identity key for
     * the account of the web token; a token it did not issue is refused.
     */
    fun identityPage(query: String?): String {
        val token = query.orEmpty().split('&').firstOrNull { it.startsWith("token=") }?.substringAfter('=')
        val npsn = webTokens.remove(token)
            ?: return JSONObject(mapOf("redirect" to "nxp://IdentityVerificationResult?errorCode=${AuthStandIn.INVALID_AUTH}&errorText=invalid")).toString()
        val key = UUID.randomUUID().toString().also { identityKeys[it] = npsn }
        return JSONObject(mapOf("redirect" to "nxp://IdentityVerificationResult?iivKey=$key")).toString()
    }

    /** the tokens of the Turnstile checks passed */
    val humanTokens: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The Turnstile check's page, as it answers once passed: the page ends on a new token of the check. */
    fun turnstilePage(): String =
        JSONObject(mapOf("redirect" to "turnstile://verify?token=" + UUID.randomUUID().toString().also { humanTokens.add(it) })).toString()

    /**
     * The guest of the backup code moves to the device of [current] (a guest signed in there): that
     * device's guest id signs in to it from now on, and the code is used up.
     */
    private fun restore(body: JSONObject, current: AuthStandIn.Account): String {
        if (current.loginType != AuthStandIn.GUEST) return error(UNSUPPORTED, "only a guest restores a backup")
        val restored = backupCodes.remove(body.optString("mgToken"))?.let { accountOf(it) } ?: return error(AuthStandIn.INVALID_AUTH, "invalid backup code")
        server.auth.accounts.entries.removeIf { it.value === restored }
        server.auth.accounts["${AuthStandIn.GUEST}:${body.optString("id")}"] = restored
        return ok(mapOf("guid" to restored.npsn, "npToken" to server.issueToken(restored.npsn)))
    }

    companion object {
        val paths = setOf("/sdk/deleteAccount.nx", "/sdk/recoverUser.nx", "/sdk/getNexonUserStatus.nx", "/sdk/getEncryptTokenByNexonSN.nx",
            "/sdk/getJoinServiceListByNpsn.nx", "/sdk/unregisterService.nx", "/sdk/createMGToken.nx", "/sdk/validateMGToken.nx", "/sdk/restoreGuestData.nx",
            "/sdk/encryptForIdentityVerification.nx")
        const val NO_ACTION_REQUIRED = 2126
        const val UNSUPPORTED = 2137
        const val WITHDRAWAL_PROCESSING = 2142
    }
}
