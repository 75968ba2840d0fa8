package standin

import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.auth.providers.nexon.NXPNexonAuthCredential
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * The stand-in server's sign-in part: the accounts it holds, and its sign-in, user info and
 * sign-out endpoints, which answer from them and the server's tokens.
 */
class AuthStandIn(private val server: PlatformStandInServer) {

    /**
     * An account: its login type and id there, its password (for Nexon accounts), name and e-mail;
     * a banned account is refused.
     */
    class Account(
        val npsn: String,
        val loginType: Int,
        val id: String,
        var password: String = "",
        val name: String = "",
        val email: String = "",
        var banned: Boolean = false,
        var verified: Boolean = true,
        var linkedGuid: String = "",
        val agreedTerms: MutableSet<Int> = ConcurrentHashMap.newKeySet()
    ) {
        /** the account's own NPA code and master key, made from its number and its id */
        val npaCode = "NPA$npsn"
        val umKey: String = UUID.nameUUIDFromBytes("$loginType:$id".toByteArray()).toString()
    }

    /** the service's terms (id to title); the optional ones may be left unagreed */
    val terms: MutableMap<Int, String> = ConcurrentHashMap(mapOf(1 to "Terms of service", 2 to "Privacy policy", 3 to "Push notices"))
    val optionalTerms: MutableSet<Int> = ConcurrentHashMap.newKeySet<Int>().apply { add(3) }
    /** the kinds of each term, such as "push" or "parentaliv" */
    val termTypes: MutableMap<Int, String> = ConcurrentHashMap(mapOf(3 to "push"))

    /** the terms, each marked agreed (1) or not (0) by [account] */
    private fun termsOf(account: Account?) = terms.toSortedMap().map { (id, title) ->
        mapOf("termID" to id, "title" to title, "type" to termTypes[id].orEmpty(), "optional" to if (id in optionalTerms) 1 else 0, "isAgree" to if (account?.agreedTerms?.contains(id) == true) 1 else 0)
    }

    private val nextNpsn = AtomicLong(2000)

    /** the accounts, by login type and id */
    val accounts: MutableMap<String, Account> = ConcurrentHashMap()

    init {
        addAccount(NXCOM, "player@example.com", "secret1", "Player One").agreedTerms.addAll(listOf(1, 2, 3))
        addAccount(NXCOM, "banned@example.com", "secret1", "Banned One").banned = true
        addAccount(ARENA, "arena@example.com", "secret1", "Arena One")
    }

    /** the vendor account ("loginType:id") each token a vendor's sign-in stand-in issued was given to */
    val vendorTokens: MutableMap<String, String> = ConcurrentHashMap()

    fun issueVendorToken(loginType: Int, id: String): String = UUID.randomUUID().toString().also { vendorTokens[it] = "$loginType:$id" }

    /** the user of [loginType] whose token the bearer [authorization] carries, if the vendor issued it */
    private fun vendorUser(loginType: Int, authorization: String?): String? =
        vendorTokens[authorization.orEmpty().removePrefix("Bearer ")]?.takeIf { it.startsWith("$loginType:") }?.substringAfter(':')

    /**
     * LINE's token endpoint, as the LINE app asks it for the user who signed in there ([form]:
     * user=...); its profile endpoint, which answers for the user of a bearer token (401 for any
     * other token); and its revoke endpoint, after which the token is refused.
     */
    fun lineToken(form: String): String = java.net.URLDecoder.decode(form.substringAfter("user="), "UTF-8").let { user ->
        JSONObject(mapOf("access_token" to issueVendorToken(LINE, user), "userId" to user, "displayName" to user, "email" to "$user@line.example")).toString()
    }

    fun lineProfile(authorization: String?): Pair<Int, String> =
        vendorUser(LINE, authorization)
            ?.let { 200 to JSONObject(mapOf("userId" to it, "displayName" to (accounts["$LINE:$it"]?.name ?: it))).toString() }
            ?: (401 to JSONObject(mapOf("message" to "invalid token")).toString())

    fun lineRevoke(authorization: String?): String {
        vendorTokens.remove(authorization.orEmpty().removePrefix("Bearer "))
        return "{}"
    }

    /**
     * beanfun's sign-in page, as its form answers: the user of [query] signs in, and the page goes
     * on to beanfun's result page with a token made for them.
     */
    fun beanfunAuthorize(query: String?): String {
        val user = query.orEmpty().split('&').firstOrNull { it.startsWith("user=") }?.substringAfter('=').orEmpty()
        val expiry = System.currentTimeMillis() / 1000 + 3600
        return JSONObject(mapOf("redirect" to "https://galaxy.beanfun.com/webapi/view?access_token=${issueVendorToken(BEANFUN, user)}&expired_at=$expiry")).toString()
    }

    /**
     * Naver's token endpoint, as the Naver app asks it for the user who signed in there ([form]:
     * user=...), and its profile endpoint, which answers for the user of a bearer token.
     */
    fun naverToken(form: String): String =
        JSONObject(mapOf("access_token" to issueVendorToken(NAVER, java.net.URLDecoder.decode(form.substringAfter("user="), "UTF-8")))).toString()

    fun naverProfile(authorization: String?): String {
        val user = vendorUser(NAVER, authorization)
            ?: return JSONObject(mapOf("resultcode" to "024", "message" to "authentication failed")).toString()
        return JSONObject(mapOf("resultcode" to "00", "message" to "success", "response" to mapOf("id" to user, "email" to "$user@naver.example"))).toString()
    }

    fun addAccount(loginType: Int, id: String, password: String = "", name: String = ""): Account =
        Account(nextNpsn.incrementAndGet().toString(), loginType, id, password, name, if ('@' in id) id else "")
            .also { accounts["$loginType:$id"] = it }

    private fun error(code: Int, text: String) = JSONObject(mapOf("errorCode" to code, "errorText" to text, "errorDetail" to text)).toString()

    private fun accountOf(token: String): Account? = server.npsnOf(token)?.let { npsn -> accounts.values.find { it.npsn == npsn } }

    fun answer(path: String, body: JSONObject): String = when (path) {
        "/sdk/signIn.nx" -> signIn(body)
        "/sdk/getUserInfo.nx" -> accountOf(body.optString("npToken"))?.let { account ->
            val result = mapOf(
                "guid" to account.npsn, "loginType" to account.loginType, "name" to account.name, "email" to account.email
            )
            JSONObject(mapOf("errorCode" to 0, "result" to result)).toString()
        } ?: error(INVALID_AUTH, "not signed in")
        "/sdk/getTermsList.nx" -> JSONObject(mapOf("errorCode" to 0, "result" to mapOf("terms" to termsOf(accountOf(body.optString("npToken")))))).toString()
        "/sdk/getTermsListByGameToken.nx" -> accountOf(body.optString("npToken"))?.let {
            JSONObject(mapOf("errorCode" to 0, "result" to mapOf("termsAgree" to termsOf(it)))).toString()
        } ?: error(INVALID_AUTH, "not signed in")
        "/sdk/agreeTerms.nx" -> agreeTerms(body)
        "/sdk/updatePrimaryPlatform.nx" -> accountOf(body.optString("npToken"))?.let { JSONObject(mapOf("errorCode" to 0)).toString() }
            ?: error(INVALID_AUTH, "not signed in")
        "/sdk/sendEmailForUnprotectNUser.nx" -> accounts["$ARENA:${body.optString("emailId")}"]?.let {
            mailedCodes[it.id] = (100000 + java.util.Random().nextInt(900000)).toString()
            JSONObject(mapOf("errorCode" to 0)).toString()
        } ?: error(INVALID_AUTH, "no such account")
        "/sdk/arena/resetPassword.nx" -> setArenaPassword(body) { mailedCodes.remove(it.id, body.optString("code")) }
        "/sdk/arena/changePassword.nx" -> setArenaPassword(body) { it.password == body.optString("password") }
        else -> migration(path, body)
    }

    /**
     * Moving an account to a new Arena account: the account the migration token was issued for, the
     * Arena account's sign-up (its e-mail verified with a mailed code) or sign-in, and the link.
     */
    private fun migration(path: String, body: JSONObject): String = when (path) {
        "/sdk/arena/getConflictUserInfo.nx" -> accounts.values.find { it.npsn == body.optString("prevGuid") }
            ?.takeIf { server.npsnOf(body.optString("token")) == it.npsn }
            ?.let { JSONObject(mapOf("errorCode" to 0, "result" to mapOf("email" to it.email))).toString() }
            ?: error(INVALID_AUTH, "invalid migration token")
        "/sdk/arena/signUp.nx" -> body.optString("emailID").let { email ->
            if (accounts.containsKey("$ARENA:$email")) return error(ARENA_ALREADY_EXIST_ID, "already exists")
            val account = addAccount(ARENA, email, body.optString("password"), email).apply { verified = false }
            mailedCodes[email] = (100000 + java.util.Random().nextInt(900000)).toString()
            JSONObject(mapOf("errorCode" to 0, "result" to mapOf("globalUserNo" to account.npsn))).toString()
        }
        "/sdk/arena/sendCodeByEmail.nx" -> accounts["$ARENA:${body.optString("email")}"]?.let {
            mailedCodes[it.id] = (100000 + java.util.Random().nextInt(900000)).toString()
            JSONObject(mapOf("errorCode" to 0)).toString()
        } ?: error(INVALID_AUTH, "no such account")
        "/sdk/arena/verifyCode.nx" -> accounts["$ARENA:${body.optString("email")}"]?.takeIf { mailedCodes.remove(it.id, body.optString("code")) }
            ?.let { it.verified = true; JSONObject(mapOf("errorCode" to 0)).toString() } ?: error(INVALID_AUTH, "invalid code")
        "/sdk/arena/getGlobalUserNo.nx" -> accounts["$ARENA:${body.optString("emailID")}"]?.takeIf { it.password == body.optString("password") }?.let {
            if (!it.verified) return error(ARENA_NEED_EMAIL_VERIFICATION, "e-mail not verified")
            JSONObject(mapOf("errorCode" to 0, "result" to mapOf("guid" to it.linkedGuid, "globalUserNo" to it.npsn))).toString()
        } ?: error(INVALID_AUTH, "invalid id or password")
        "/sdk/arena/linkMembership.nx" -> accounts.values.find { it.npsn == body.optString("memberID") && it.loginType == ARENA && it.linkedGuid.isEmpty() }
            ?.let { it.linkedGuid = body.optString("prevGuid"); JSONObject(mapOf("errorCode" to 0)).toString() }
            ?: error(INVALID_AUTH, "no Arena account to link")
        "/sdk/signOut.nx" -> {
            server.revokeToken(body.optString("npToken"))
            JSONObject(mapOf("errorCode" to 0)).toString()
        }
        else -> error(404, "unknown $path")
    }

    /** the code last mailed to each Arena account's e-mail, which resets its password once */
    val mailedCodes: MutableMap<String, String> = ConcurrentHashMap()

    /**
     * The Arena account of the e-mail sent gets the new password, if [allowed] (the code mailed to it,
     * or its current password).
     */
    private fun setArenaPassword(body: JSONObject, allowed: (Account) -> Boolean): String {
        val account = accounts["$ARENA:${body.optString("email")}"]?.takeIf(allowed) ?: return error(INVALID_AUTH, "invalid code or password")
        account.password = body.optString("newPassword")
        return JSONObject(mapOf("errorCode" to 0)).toString()
    }

    /**
     * The terms marked agreed are agreed by the signed-in account, which gets a new token.
     */
    private fun agreeTerms(body: JSONObject): String {
        val token = body.optString("npToken")
        val account = accountOf(token) ?: return error(INVALID_AUTH, "not signed in")
        val sent = body.optJSONArray("terms") ?: return error(INVALID_AUTH, "no terms")
        for (i in 0 until sent.length()) sent.getJSONObject(i).takeIf { it.optInt("isAgree") == 1 }?.let { account.agreedTerms.add(it.optInt("termID")) }
        server.revokeToken(token)
        return JSONObject(mapOf("errorCode" to 0, "result" to mapOf("npToken" to server.issueToken(account.npsn)))).toString()
    }

    /**
     * A guest (or a play-now device, on its credential's identifier) is signed in on its id, made an
     * account the first time; a Nexon account on its id and password, which comes as the HMAC of the
     * password when the id is an e-mail; an Arena account on its e-mail and password; a vendor's
     * account on the token the vendor's stand-in made.
     */
    private fun signIn(body: JSONObject): String {
        val loginType = body.optInt("loginType")
        val id = body.optString("id")
        // the security token of an OTP check signs in the account it was issued for
        val securityToken = body.optString("securityToken")
        val account = (if (securityToken.isNotEmpty()) accounts.values.find { it.loginType == loginType && it.npsn == server.npsnOf(securityToken) } else when (loginType) {
            GUEST, PLAYNOW -> if (id.isEmpty()) null else accounts["$loginType:$id"] ?: addAccount(loginType, id, name = if (loginType == GUEST) "Guest" else "PlayNow")
            NXCOM -> accounts["$loginType:$id"]?.takeIf { body.optString("password") == passwordOf(it) }
            ARENA -> accounts["$loginType:$id"]?.takeIf { body.optString("password") == it.password }
            // a Kakao token is checked with Kakao, here its SDK's stand-in: the token of the player signed in there
            KAKAO -> com.kakaogame.KGSession.player?.takeIf { it.playerId == id && it.accessToken == body.optString("password").removePrefix("Bearer ") }
                ?.let { accounts["$loginType:$id"] ?: addAccount(loginType, id, name = id) }
            else -> vendorTokens[body.optString("password").removePrefix("Bearer ")]?.takeIf { it.startsWith("$loginType:") && (id.isEmpty() || it == "$loginType:$id") }
                ?.let { key -> accounts[key] ?: addAccount(loginType, key.substringAfter(':'), name = key.substringAfter(':')) }
        }) ?: return error(INVALID_AUTH, "invalid id or password")
        if (account.banned) return error(BANNED, "banned user")
        val result = mapOf("guid" to account.npsn, "npToken" to server.issueToken(account.npsn), "termsAgree" to termsOf(account), "memberSN" to account.npsn.toLong(),
            "npaCode" to account.npaCode, "umKey" to account.umKey)
        // a Nexon ID account's membership: its serial number and nickname
        val nexon = if (account.loginType == NXCOM) mapOf("nkUserInfo" to mapOf("NexonSN" to account.npsn.toLong(), "NickName" to account.name)) else emptyMap()
        return JSONObject(mapOf("errorCode" to 0, "result" to result + nexon)).toString()
    }

    private fun passwordOf(account: Account): String =
        if ('@' in account.id) NXCrypto.encodeHmacSha256ToHexString(NXPNexonAuthCredential.ENCRYPT_KEY, account.password) else account.password

    companion object {
        const val GUEST = 6
        const val PLAYNOW = 16
        const val NXCOM = 11
        const val LINE = 8
        const val BEANFUN = 2
        const val NAVER = 13
        const val ARENA = 10
        const val KAKAO = 7
        const val INVALID_AUTH = 2001
        const val BANNED = 2107
        const val ARENA_ALREADY_EXIST_ID = 2103
        const val ARENA_NEED_EMAIL_VERIFICATION = 2104

        val MigrationPaths = setOf(
            "/sdk/arena/getConflictUserInfo.nx", "/sdk/arena/signUp.nx", "/sdk/arena/sendCodeByEmail.nx",
            "/sdk/arena/verifyCode.nx", "/sdk/arena/getGlobalUserNo.nx", "/sdk/arena/linkMembership.nx"
        )
    }
}
