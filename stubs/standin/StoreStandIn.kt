/*
 * Simulates in memory the markets' order-taking and a stamp server's purchase flow. MarketStandIn
 * keeps a shared catalogue and an orders map keyed by purchase token. Its purchase returns null
 * unless payNextPurchase has set the volatile flag, and each successful purchase clears that flag.
 * StampStandIn.answer sends each request path to a handler and returns null for an unknown path.
 * issue creates a stamp with status 0. purchase matches the receipt's purchaseToken to an order
 * whose payload is the stamp id and sets the stamp to status 1. A status poll or finish then moves
 * it to 3. Because every StampStandIn clears the single shared orders map when it is built,
 * building a new one drops the orders seen by any earlier one.
 */
package standin

import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the markets' servers (ONE store, Galaxy Store) behind the vendor stand-ins of
 * stubs/: the catalogue they sell and the orders they took. A purchase is unpaid (the user's
 * cancel) unless a test has called [payNextPurchase]; an order stays owned until consumed.
 */
object MarketStandIn {
    class Product(val productId: String, val title: String, val priceAmountMicros: Long, val currency: String, val availableQuantity: Int = 1) {
        val localizedPrice get() = "%s %,d".format(currency, priceAmountMicros / 1_000_000)
    }

    class Order(val market: String, val orderId: String, val productId: String, val quantity: Int, val purchaseToken: String, val payload: String?) {
        var consumed = false
        val receipt: String
            get() = JSONObject(mapOf("orderId" to orderId, "productId" to productId, "quantity" to quantity,
                "purchaseToken" to purchaseToken, "developerPayload" to payload.orEmpty(), "market" to market)).toString()
    }

    val catalogue = ConcurrentHashMap(listOf(
        Product("gem_100", "100 Gems", 1_200_000_000, "KRW"),
        Product("gem_500", "500 Gems", 5_900_000_000, "KRW"),
        Product("starter_pack", "Starter Pack", 3_300_000_000, "KRW"),
    ).associateBy { it.productId })

    val orders = ConcurrentHashMap<String, Order>()

    @Volatile
    private var paid = false

    /**
     * The next purchase is paid; for tests only.
     */
    fun payNextPurchase() {
        paid = true
    }

    fun purchase(market: String, productId: String, quantity: Int, payload: String?): Order? {
        if (!paid || catalogue[productId] == null) return null
        paid = false
        val token = UUID.randomUUID().toString().replace("-", "")
        return Order(market, "ORDER-${orders.size + 1}", productId, quantity, token, payload).also { orders[token] = it }
    }

    fun owned(market: String) = orders.values.filter { it.market == market && !it.consumed }

    fun consume(market: String, purchaseToken: String): Boolean =
        orders[purchaseToken]?.takeIf { it.market == market && !it.consumed }?.let { it.consumed = true } != null
}

/**
 * The stamp server's endpoints (GameStamp): it issues a stamp for each purchase, verifies the
 * market's receipt against the market's orders, and tracks each stamp until the game has it
 * delivered. Delivery stands in for the game server's: a verified stamp is delivered at the
 * [deliverAfterPolls]+1-th status check, or finished by the game itself (serverless finish).
 */
class StampStandIn {
    class Stamp(val stampId: String, val userId: String, val productId: String, val quantity: Int, val servicePayload: String, val packageId: String) {
        var status = 0
        var receiptToken = ""
        var orderId = ""
        var polls = 0
        val stampToken: String get() = Base64.encodeToString(stampId.toByteArray(), Base64.NO_WRAP)
    }

    val stamps = ConcurrentHashMap<String, Stamp>()

    init {
        // Each stand-in server starts with the markets' orders empty.
        MarketStandIn.orders.clear()
    }
    var deliveryV2 = true
    var deliverAfterPolls = 0

    /**
     * When set, the next stamp purchase is refused as if the server failed; for tests only.
     */
    @Volatile
    var failNextPurchase = false

    private fun ok(vararg values: Pair<String, Any?>) = 200 to JSONObject(mapOf(*values)).toString()
    private fun error(code: Int, text: String) = 400 to JSONObject(mapOf("errorCode" to code, "errorText" to text)).toString()

    fun answer(path: String, body: JSONObject): Pair<Int, String>? = when (path) {
        "/stamp/sdk/enter" -> ok("publicKeyData" to if (body.optString("storeType") == "one") "STAND-IN-LICENSE" else null, "isDeliveryV2" to deliveryV2)
        "/stamp/sdk/check/country" -> ok("isPurchasable" to (MarketStandIn.catalogue[body.optString("itemCode")] != null))
        "/stamp/sdk/market/products" -> ok("pids" to JSONArray(String(Base64.decode(body.optString("pid"), Base64.DEFAULT)))
            .let { ids -> (0 until ids.length()).map { ids.getString(it) } }.filter { MarketStandIn.catalogue[it] != null })
        "/stamp/sdk/product" -> MarketStandIn.catalogue[body.optString("productId")]?.let {
            ok("availableQuantity" to it.availableQuantity, "multiQuantityEnabled" to (it.availableQuantity > 1), "restricted" to false)
        } ?: error(24706, "product not found")
        "/stamp/sdk/issue" -> issue(body, "t")
        "/stamp/sdk/purchase" -> purchase(body.optString("stampId"), body) { ok("stampToken" to it.stampToken) }
        "/stamp/sdk/subscription/issue" -> issue(body, "s").let { (status, answer) ->
            status to if (status == 200) JSONObject(answer).let { ok("subscriptionId" to it["stampId"], "encryptedUserId" to it["encryptedUserId"]).second } else answer
        }
        "/stamp/sdk/subscription/link" -> purchase(body.optString("subscriptionId"), body) { ok("userId" to it.userId, "subscriptionId" to it.stampId) }
        "/stamp/sdk/status" -> stamps[body.optString("stampId")]?.let { stamp ->
            if (stamp.status == 1 && stamp.polls++ >= deliverAfterPolls) stamp.status = 3
            ok("txStatus" to stamp.status)
        } ?: error(24706, "stamp not found")
        "/stamp/sdk/restore" -> ok("restoreStamps" to stamps.values.filter {
            it.stampId.startsWith("t") && it.userId == body.optString("userId") && it.status == 1 && it.stampId.endsWith(":" + body.optString("market"))
        }.map {
            mapOf("stampId" to it.stampId, "stampToken" to it.stampToken, "servicePayload" to it.servicePayload,
                "products" to listOf(mapOf("productId" to it.productId, "quantity" to it.quantity)))
        })
        "/stamp/sdk/subscriptions" -> ok("subscriptions" to stamps.values.filter { it.stampId.startsWith("s") && it.userId == body.optString("memberNo") && it.status == 1 }
            .map { mapOf("subscriptionKey" to "${it.packageId}:${it.orderId}", "userId" to it.userId, "servicePayload" to it.servicePayload) })
        "/stamp/server/finish" -> finish(body)
        else -> null
    }

    /**
     * Issues a stamp ("t") or a subscription ("s") for a product of the catalogue.
     */
    private fun issue(body: JSONObject, kind: String): Pair<Int, String> {
        val productId = body.optString("productId")
        if (MarketStandIn.catalogue[productId] == null) return error(24706, "product not found: $productId")
        val stampId = "$kind${System.currentTimeMillis()}:${UUID.randomUUID().toString().replace("-", "")}:${body.optString("market")}"
        stamps[stampId] = Stamp(stampId, body.optString("userId"), productId, body.optInt("quantity", 1), body.optString("servicePayload"), body.optString("packageId"))
        return ok("stampId" to stampId, "encryptedUserId" to Base64.encodeToString(body.optString("userId").toByteArray(), Base64.NO_WRAP))
    }

    /**
     * Records the market's receipt for the stamp it was bought under, once.
     */
    private fun purchase(stampId: String, body: JSONObject, answer: (Stamp) -> Pair<Int, String>): Pair<Int, String> {
        val stamp = stamps[stampId] ?: return error(24706, "stamp not found")
        if (failNextPurchase) return error(500, "stamp server failure").also { failNextPurchase = false }
        val receipt = runCatching { JSONObject(body.optString("purchaseData")) }.getOrNull() ?: return error(29009, "invalid purchase data")
        val order = MarketStandIn.orders[receipt.optString("purchaseToken")]
        return when {
            order == null || order.payload != stamp.stampId || order.productId != stamp.productId -> error(29009, "invalid purchase data")
            stamps.values.any { it !== stamp && it.receiptToken == order.purchaseToken } -> error(29015, "receipt already used")
            else -> {
                stamp.receiptToken = order.purchaseToken
                stamp.orderId = order.orderId
                if (stamp.status == 0) stamp.status = 1
                answer(stamp)
            }
        }
    }

    private fun finish(body: JSONObject): Pair<Int, String> {
        val stampId = runCatching { String(Base64.decode(body.optString("stampToken"), Base64.DEFAULT)) }.getOrDefault("")
        val stamp = stamps[stampId] ?: return error(24706, "stamp not found")
        return when (stamp.status) {
            1 -> ok("stampToken" to stamp.stampToken).also { stamp.status = 3 }
            3 -> error(29049, "already finished")
            else -> error(29013, "invalid transaction flow")
        }
    }
}
