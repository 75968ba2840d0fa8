package standin

import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the stamp server's out-of-app purchase endpoints (restore/ooap, ooap/claim), held by
 * [PlatformStandInServer] beside [StampStandIn]: a purchase the user made outside the game (on the
 * web shop) is a paid stamp of the user's, listed until the game claims it, once; its delivery is
 * then tracked as any stamp's. It also answers the SDK API's URL call settings: the PLCC card's
 * pages.
 */
class StoreChecksStandIn(private val server: PlatformStandInServer) {

    /** the out-of-app purchases' stamp ids, and those the game claimed */
    val outOfAppStamps: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val claimed: MutableSet<String> = ConcurrentHashMap.newKeySet()

    operator fun contains(path: String) = path == "/stamp/sdk/restore/ooap" || path == "/stamp/sdk/ooap/claim" || path == "/url-call-settings"

    /** the page of each PLCC call the server knows, under its own URL */
    val urlCalls: MutableMap<String, String> = ConcurrentHashMap(mapOf("plcc_apply" to "/pages/plcc/apply", "plcc_benefits" to "/pages/plcc/benefits"))

    /**
     * The user [npsn] buys [quantity] of [productId] on the web shop; returns its stamp.
     */
    fun buyOutOfApp(npsn: String, productId: String, quantity: Int): StampStandIn.Stamp {
        val stampId = "t${System.currentTimeMillis()}:${UUID.randomUUID().toString().replace("-", "")}:web"
        return StampStandIn.Stamp(stampId, npsn, productId, quantity, "", "web").also {
            it.status = 1
            server.stamp.stamps[stampId] = it
            outOfAppStamps.add(stampId)
        }
    }

    private fun ok(vararg values: Pair<String, Any?>) = 200 to JSONObject(mapOf(*values)).toString()
    private fun error(code: Int, text: String) = 400 to JSONObject(mapOf("errorCode" to code, "errorText" to text)).toString()

    fun answer(path: String, body: JSONObject, authToken: String?): Pair<Int, String> = when (path) {
        "/url-call-settings" -> server.npsnOf(authToken.orEmpty())?.let {
            val calls = body.getJSONArray("calls").let { array -> List(array.length()) { array.getString(it) } }
            ok("result" to mapOf("url_call_settings" to calls.mapNotNull { call -> urlCalls[call]?.let { call to server.url + it } }.toMap()))
        } ?: (401 to JSONObject(mapOf("code" to 205001, "message" to "auth token refused")).toString())
        "/stamp/sdk/restore/ooap" -> server.npsnOf(body.optString("nxToken"))?.let { npsn ->
            val market = body.optString("marketCode").takeUnless { body.isNull("marketCode") }
            ok("restoreOoaps" to outOfAppStamps.filter { it !in claimed }.mapNotNull { server.stamp.stamps[it] }
                .filter { it.userId == npsn && (market == null || it.stampId.endsWith(":$market")) }
                .map { stamp ->
                    val product = MarketStandIn.catalogue[stamp.productId]
                    mapOf("stampId" to stamp.stampId, "stampToken" to stamp.stampToken, "servicePayload" to stamp.servicePayload,
                        "products" to listOf(mapOf("productId" to stamp.productId, "quantity" to stamp.quantity,
                            "productName" to product?.title, "price" to product?.localizedPrice)))
                })
        } ?: error(24401, "invalid user token")
        else -> {
            val stampId = body.optString("stampId")
            when {
                stampId !in outOfAppStamps -> error(24706, "stamp not found")
                !claimed.add(stampId) -> error(29049, "already claimed")
                else -> ok("stampId" to stampId)
            }
        }
    }
}
