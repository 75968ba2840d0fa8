package standin

import com.callalin.core.util.CipherUtil
import com.callalin.core_ktx.core.extensions.hexStringToBytes
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the platform's servers (Bolt, Inface SDK API, log servers, ...): one HTTP server on
 * loopback that answers each endpoint by its path, from what it is sent and what it keeps in memory
 * (accounts and their tokens). Every server URL of the configuration points at [url].
 */
class PlatformStandInServer : AutoCloseable {

    /**
     * One request as the server received it.
     */
    class Received(val method: String, val path: String, val headers: Map<String, String>, val body: ByteArray) {
        val json: JSONObject get() = JSONObject(String(body))
    }

    private class Answer(val status: Int, val body: ByteArray, val html: Boolean = false) {
        constructor(status: Int, body: String, html: Boolean = false) : this(status, body.toByteArray(), html)
    }

    /**
     * A plain web page that the SDK opens (customer center, notices, the game's own pages): its
     * path and the values it was opened with.
     */
    private fun Received.page(query: String?) = Answer(
        200,
        "<html><body><h1>$path</h1><p>${query.orEmpty().replace("&", "<br>")}</p></body></html>",
        html = true
    )

    val received: MutableList<Received> = CopyOnWriteArrayList()

    /** npsn of each valid token */
    private val tokens = ConcurrentHashMap<String, String>()

    /** npsn of each token that has expired */
    private val expiredTokens = ConcurrentHashMap<String, String>()

    /** the QA SDK's server, under /lorralor/ */
    val lorralor = LorralorStandIn { token -> tokens[token] }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> handle(exchange) }
        server.createContext("/lorralor/") { exchange -> lorralor.handle(exchange, url) }
        server.start()
    }

    override fun close() = server.stop(0)

    /** the stamp server's stamps and settings (store jobs) */
    val stamp = StampStandIn()
    private val stampPaths = setOf("/stamp/sdk/enter", "/stamp/sdk/check/country", "/stamp/sdk/market/products", "/stamp/sdk/product",
        "/stamp/sdk/issue", "/stamp/sdk/purchase", "/stamp/sdk/status", "/stamp/sdk/restore", "/stamp/sdk/subscriptions", "/stamp/server/finish",
        "/stamp/sdk/subscription/issue", "/stamp/sdk/subscription/link")

    /**
     * Signs [npsn] in and returns its new token.
     */
    fun issueToken(npsn: String): String = UUID.randomUUID().toString().also { tokens[it] = npsn }

    /** the npsn a valid [token] was issued to */
    fun npsnOf(token: String): String? = tokens[token]

    fun revokeToken(token: String) = tokens.remove(token)

    /** the sign-in part: accounts, sign-in, user info and sign-out */
    val auth = AuthStandIn(this)

    /** consent popups, promotions, notices and the plate */
    val operate = OperateStandIn(this)

    /**
     * From now on [token] is refused as expired until a new one is issued for its account.
     */
    fun expireToken(token: String) {
        tokens.remove(token)?.let { expiredTokens[token] = it }
    }

    private fun handle(exchange: HttpExchange) {
        val request = Received(
            exchange.requestMethod,
            exchange.requestURI.path,
            exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") },
            exchange.requestBody.readBytes()
        )
        received.add(request)
        val answer = when (request.path) {
            "/sdk/enterToy.nx" -> enterToy(request)
            "/nxlog" -> keepLog(nxLogs, request)
            "/plex" -> keepLog(plexLogs, request)
            in boltCrypto -> bolt(request, boltCrypto.getValue(request.path))
            in operate -> operate.answer(request, exchange.requestURI.query).let { Answer(it.status, it.body, it.html) }
            in cart -> cart.answer(request, exchange.requestURI.query).let { Answer(it.status, it.body, it.html) }
            in security -> security.answer(request, exchange.requestURI.rawQuery).let { Answer(it.status, it.body, it.html) }
            in storeChecks -> storeChecks.answer(request.path, request.json, request.headers["auth-token"]).let { Answer(it.first, it.second) }
            "/auth/token" -> renewAuthToken(request)
            "/user-meta/screenshots/sdk/prepare" -> withAuthToken(request) { npsn -> prepareScreenshot(npsn, request) }
            "/user-meta/screenshots/sdk/commit" -> commitScreenshot(request)
            "/v1/sdk/pins/use" -> redeemCoupon(request)
            "/sdk/signIn.nx" -> Answer(200, accountMenu.signIn(request.json))
            in accountMenu.paths -> Answer(200, accountMenu.answer(request.path, request.json))
            "/sdk/signIn.nx", "/sdk/getUserInfo.nx", "/sdk/signOut.nx" -> Answer(200, auth.answer(request.path, request.json))
            in stampPaths -> stamp.answer(request.path, request.json)!!.let { Answer(it.first, it.second) }
            in GamesStandIn.CloudSavePaths -> withAuthToken(request) { npsn -> games.cloudSave(npsn, request).let { Answer(it.first, it.second) } }
            in LivestreamStandIn.Paths -> livestream.handle(request, exchange.requestURI.query).let { Answer(it.first, it.second) }
            "/sdk/setGameMetaInfo.nx", "/sdk/getGameMetaInfo.nx", "/sdk/deleteGameMetaInfo.nx", "/sdk/getGameMetaInfoListByNpsns.nx" -> Answer(200, games.gameMeta(request))
            "/line/token" -> Answer(200, auth.lineToken(String(request.body)))
            "/line/profile" -> auth.lineProfile(request.headers["authorization"]).let { Answer(it.first, it.second) }
            "/line/revoke" -> Answer(200, auth.lineRevoke(request.headers["authorization"]))
            "/beanfun/authorize" -> Answer(200, auth.beanfunAuthorize(exchange.requestURI.rawQuery))
            "/naver/token" -> Answer(200, auth.naverToken(String(request.body)))
            "/naver/me" -> Answer(200, auth.naverProfile(request.headers["authorization"]))
            in SnsStandIn.paths -> Answer(200, sns.answer(request.path, request.json))
            in KakaoStandIn.paths -> Answer(200, kakao.answer(request.path, request.json))
            in AccountStandIn.paths -> Answer(200, account.answer(request.path, request.headers, request.json))
            "/mobile/secede/mobilesecede.aspx" -> Answer(200, account.secedePage(exchange.requestURI.rawQuery))
            "/sdk/getGameInfo.nx" -> Answer(200, JSONObject(mapOf("errorCode" to 0, "result" to operate.gameInfo)).toString().toByteArray())
            "/identity" -> Answer(200, account.identityPage(exchange.requestURI.rawQuery))
            "/turnstile" -> Answer(200, account.turnstilePage())
            "/mobile/search/searchid.aspx", "/mobile/search/searchpw.aspx" -> Answer(200, account.searchPage(request.path, exchange.requestURI.rawQuery))
            "/sdk/signIn.nx", "/sdk/getUserInfo.nx", "/sdk/signOut.nx", "/sdk/getTermsList.nx", "/sdk/getTermsListByGameToken.nx", "/sdk/agreeTerms.nx",
            "/sdk/updatePrimaryPlatform.nx" -> Answer(200, auth.answer(request.path, request.json))
            "/sdk/sendEmailForUnprotectNUser.nx", "/sdk/arena/resetPassword.nx", "/sdk/arena/changePassword.nx" -> Answer(200, auth.answer(request.path, request.json))
            in AuthStandIn.MigrationPaths -> Answer(200, auth.answer(request.path, request.json))
            "/push/token" -> push.token(request.json).let { Answer(it.first, it.second) }
            "/push/ack" -> push.keep(push.acks, request.json).let { Answer(it.first, it.second) }
            "/push/click" -> push.keep(push.clicks, request.json).let { Answer(it.first, it.second) }
            "/push/log" -> push.keep(push.logs, request.json).let { Answer(it.first, it.second) }
            "/push/policy" -> push.policy(request.json).let { Answer(it.first, it.second) }
            "/community/info" -> community.info(request.headers["nptoken"], request.json).let { Answer(it.first, it.second) }
            "/community/threads" -> community.threads(request.json).let { Answer(it.first, it.second) }
            "/boara/newRecordNum" -> community.newRecordNum(request.headers["x-api-key"], request.json).let { Answer(it.first, it.second) }
            "/community/sdk/board_list", "/community/sdk/thread" -> request.page(exchange.requestURI.query)
            "/faq", "/help", "/customer-center" -> request.page(exchange.requestURI.query)
            in obd -> obd.answer(request.path, request.headers["range"]).let { (status, body) -> Answer(status, body) }
            in PolicyStandIn.paths -> request.json.let { Answer(200, JSONObject(policies.answer(request.path, tokens[it.optString("npToken")], it)).toString()) }
            else -> if (request.path.endsWith("/in-app")) request.page(exchange.requestURI.query) else if (request.path.startsWith("/upload/")) upload(request) else if (request.path.startsWith("/pages/")) request.page(exchange.requestURI.query) else Answer(404, "not found: ${request.path}")
        }
        val bytes = answer.body
        exchange.responseHeaders.add("Content-Type", if (answer.html) "text/html; charset=utf-8" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(answer.status, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        exchange.responseBody.use { it.write(bytes) }
    }

    /**
     * The crypto of each Bolt endpoint's body, npparams header and answer; the key is the npsn
     * header.
     */
    private val boltCrypto = mapOf(
        "/toy/sdk/getCountry" to NXPCryptoType.COMMON,
        "/toy/sdk/checkMaintenance" to NXPCryptoType.COMMON,
        "/toy/sdk/isExistBatchNotice" to NXPCryptoType.COMMON,
        "/toy/sdk/createNPToken" to NXPCryptoType.PRIVATE,
        "/toy/sdk/getEventKeys" to NXPCryptoType.COMMON,
    ) + PolicyStandIn.boltPaths.associateWith { NXPCryptoType.COMMON }

    /** the policies of each account */
    val policies = PolicyStandIn()

    val eventKeys = EventKeysStandIn()

    val games = GamesStandIn()

    /** account deletion and recovery, leaving a game, guest backup codes */
    val account = AccountStandIn(this)

    /** the login history of each device */
    val accountMenu = AccountMenuStandIn(this)

    /** each user's SNS connections */
    val sns = SnsStandIn(this)

    /** the Kakao links and guild chats */
    val kakao = KakaoStandIn(this)

    /** push tokens, acks and logs */
    val push = PushStandIn { tokens[it] }

    /** trusted devices and the OTP check */
    val security = SecurityStandIn(this)

    /** the SDK keys, and the users' carts */
    val cart = CartStandIn(this)

    /** the users' out-of-app purchases */
    val storeChecks = StoreChecksStandIn(this)

    /** communities, their threads and new record counts, and the SDK's keys */
    val community = CommunityStandIn(cart.sdkKeys) { tokens[it] }

    val livestream = LivestreamStandIn { tokens.containsKey(it) }

    /** community ids that have a batch notice */
    val batchNoticeCommunities: MutableSet<Long> = ConcurrentHashMap.newKeySet()

    /**
     * The services the server knows, by service id, with the settings initialization gives them.
     */
    val services: MutableMap<String, Map<String, Any>> = ConcurrentHashMap(
        mapOf("3001" to mapOf("authenticationEnvironment" to 1, "canDeleteGlobalAccount" to true, "useNexonOTP" to false))
    )

    /** the maintenance (startDate, endDate, message) of each service under maintenance */
    val maintenances: MutableMap<String, Map<String, String>> = ConcurrentHashMap()

    /** the reward of each coupon pin, and the users who redeemed each */
    val coupons: MutableMap<String, String> = ConcurrentHashMap()
    val couponUsers: MutableMap<String, MutableSet<String>> = ConcurrentHashMap()

    /**
     * A pin is redeemed once per signed-in user (the game_token header); sdk_res_code 0 is success,
     * 67001 an unknown pin, 67002 one the user already redeemed.
     */
    private fun redeemCoupon(request: Received): Answer {
        val npsn = tokens[request.headers["game_token"].orEmpty()]
            ?: return Answer(401, JSONObject(mapOf("errorCode" to 2001, "errorText" to "invalid game token")).toString())
        val pin = request.json.optString("pin")
        val reward = coupons[pin]
        val code = when {
            reward == null -> 67001
            !couponUsers.getOrPut(pin) { ConcurrentHashMap.newKeySet() }.add(npsn) -> 67002
            else -> 0
        }
        val answer = mapOf(
            "code" to code.toString(), "message" to if (code == 0) "redeemed" else "not redeemed",
            "trace_id" to UUID.randomUUID().toString(), "request_id" to request.json.optString("orderId"),
            "detail" to mapOf("pin" to pin, "gcName" to request.json.optString("gcName")),
            "svc_code" to code, "sdk_res_code" to code, "data" to mapOf("reward" to reward.orEmpty())
        )
        return Answer(200, JSONObject(answer).toString())
    }

    /** the resource download (OBD) servers: game information, manifests and resource files */
    val obd = ObdStandIn { url }

    /** analytics (NXLog) records and Plex logs, as posted */
    val nxLogs: MutableList<JSONObject> = CopyOnWriteArrayList()
    val plexLogs: MutableList<JSONObject> = CopyOnWriteArrayList()

    private fun keepLog(logs: MutableList<JSONObject>, request: Received): Answer {
        logs.add(request.json)
        return Answer(200, "{}")
    }

    /**
     * The country of a mobile country code, or else the country the request says it is in.
     */
    private fun countryOf(mcc: Int, request: Received): String =
        mapOf(450 to "KR", 440 to "JP", 441 to "JP", 460 to "CN", 466 to "TW", 520 to "TH", 310 to "US")[mcc]
            ?: request.headers["acceptcountry"].orEmpty()

    /**
     * Initialization: a body encrypted with the common key, answered in plain JSON with the
     * settings of the service the x-toy-service-id header names.
     */
    private fun enterToy(request: Received): Answer {
        val npsn = request.headers["npsn"].orEmpty()
        val body = JSONObject(String(CipherUtil.decrypt(request.body, NXPCryptoType.COMMON, npsn) ?: ByteArray(0)).ifEmpty { "{}" })
        val serviceId = request.headers["x-toy-service-id"].orEmpty()
        val service = services[serviceId]
            ?: return Answer(404, JSONObject(mapOf("errorCode" to 10005, "errorText" to "unknown service $serviceId")).toString())
        val result = mapOf("country" to countryOf(body.optInt("mcc"), request), "isPrivacyConsigned" to 0)
        return Answer(200, JSONObject(mapOf("errorCode" to 0, "result" to result, "service" to service)).toString())
    }

    /**
     * Bolt answers 200 with its own errorCode: 2001 for a token it does not know, 2002 for an
     * expired one.
     */
    private fun bolt(request: Received, crypto: NXPCryptoType): Answer {
        val npsn = request.headers["npsn"].orEmpty()
        fun open(bytes: ByteArray) = JSONObject(String(CipherUtil.decrypt(bytes, crypto, npsn) ?: ByteArray(0)).ifEmpty { "{}" })
        val body = if (request.body.isEmpty()) JSONObject() else open(request.body)
        val npToken = request.headers["npparams"]?.takeIf { it.isNotEmpty() }
            ?.let { open(it.hexStringToBytes()).optString("npToken") }.orEmpty()
        val answer: Map<String, Any> = when (request.path) {
            "/toy/sdk/getCountry" -> mapOf(
                "errorCode" to 0,
                "result" to mapOf("country" to countryOf(body.optInt("mcc"), request))
            )
            "/toy/sdk/checkMaintenance" -> mapOf(
                "errorCode" to 0,
                "result" to (maintenances[request.headers["x-toy-service-id"].orEmpty()]?.plus("isMaintenance" to true)
                    ?: mapOf("isMaintenance" to false))
            )
            "/toy/sdk/getEventKeys" -> eventKeys.answer(request.headers["x-toy-service-id"].orEmpty())
            in PolicyStandIn.boltPaths ->
                if (tokens[npToken] == npsn) policies.bolt(request.path, npsn, body) else mapOf("errorCode" to 2001, "errorText" to "invalid token")
            "/toy/sdk/createNPToken" ->
                if (expiredTokens[body.optString("npToken")] == npsn) mapOf("errorCode" to 0, "result" to mapOf("npToken" to issueToken(npsn)))
                else mapOf("errorCode" to 2001, "errorText" to "no expired token of $npsn")
            else -> when {
                tokens[npToken] == npsn -> mapOf(
                    "errorCode" to 0,
                    "result" to mapOf("isExist" to batchNoticeCommunities.contains(body.optLong("commId")))
                )
                expiredTokens[npToken] == npsn -> mapOf("errorCode" to 2002, "errorText" to "token expired")
                else -> mapOf("errorCode" to 2001, "errorText" to "invalid token")
            }
        }
        return Answer(200, CipherUtil.encrypt(JSONObject(answer).toString().toByteArray(), crypto, npsn))
    }

    /**
     * The SDK API answers 401 with code 205001 to an unknown token and 205002 to an expired one.
     */
    private fun withAuthToken(request: Received, answer: (npsn: String) -> Answer): Answer {
        val token = request.headers["auth-token"].orEmpty()
        tokens[token]?.let { return answer(it) }
        val code = if (expiredTokens.containsKey(token)) 205002 else 205001
        return Answer(401, JSONObject(mapOf("code" to code, "message" to "auth token refused")).toString())
    }

    private fun renewAuthToken(request: Received): Answer {
        val npsn = request.json.optString("npsn")
        if (expiredTokens[request.json.optString("expired_token")] != npsn) {
            return Answer(401, JSONObject(mapOf("code" to 205001, "message" to "no expired token of $npsn")).toString())
        }
        return Answer(200, JSONObject(mapOf("result" to mapOf("auth_token" to issueToken(npsn)))).toString())
    }

    /** screenshots by id: the uploaded image, then the fields of its commit */
    val screenshots: MutableMap<String, ByteArray> = ConcurrentHashMap()
    val committedScreenshots: MutableMap<String, JSONObject> = ConcurrentHashMap()

    /**
     * A PUT to the presigned URL of a prepared screenshot keeps its image.
     */
    private fun upload(request: Received): Answer {
        val id = request.path.removePrefix("/upload/")
        if (request.method != "PUT" || !screenshots.containsKey(id)) return Answer(403, "not a prepared upload: $id")
        screenshots[id] = request.body
        return Answer(200, "")
    }

    /** the user each prepared screenshot id was issued to */
    private val screenshotUsers = ConcurrentHashMap<String, String>()

    /**
     * A commit names its screenshot and user; the id must be one issued to that user and its image
     * must have been uploaded.
     */
    private fun commitScreenshot(request: Received): Answer {
        val id = request.json.optString("screenshot_id")
        val npsn = request.json.optString("user_id")
        if (screenshots[id]?.isNotEmpty() != true || screenshotUsers[id] != npsn) {
            return Answer(400, JSONObject(mapOf("code" to 200002, "message" to "no uploaded image $id of $npsn")).toString())
        }
        committedScreenshots[id] = request.json
        return Answer(200, JSONObject(mapOf("result" to mapOf("screenshot_id" to id))).toString())
    }

    private fun prepareScreenshot(npsn: String, request: Received): Answer {
        val id = UUID.randomUUID().toString()
        screenshots[id] = ByteArray(0)
        screenshotUsers[id] = npsn
        val result = mapOf(
            "presigned_url" to "$url/upload/$id",
            "screenshot_id" to id,
            "image_url" to "$url/images/$id",
            "user_id" to npsn,
            "platform_type" to "toy"
        )
        return Answer(200, JSONObject(mapOf("result" to result)).toString())
    }
}
