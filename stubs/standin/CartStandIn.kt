package standin

import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the SDK keys endpoint and the cart (incart) API and page on the Commerce server,
 * held by [PlatformStandInServer]: carts live in memory, per user, and each request must carry
 * the incart key the server gave.
 */
class CartStandIn(private val server: PlatformStandInServer) {

    class Reply(val status: Int, val body: String, val html: Boolean = false)

    /** the key of each SDK service, made when the server starts */
    val sdkKeys: Map<String, String> = mapOf("incart" to UUID.randomUUID().toString(), "boara" to UUID.randomUUID().toString())

    /** a user's cart in a shop: the quantity of each product */
    class Cart(val npsn: String, val shopId: String, val products: MutableMap<String, Int> = ConcurrentHashMap())

    val carts: MutableMap<String, Cart> = ConcurrentHashMap()

    operator fun contains(path: String) = path == "/security/sdk-keys" || path.startsWith("/incart/") || path == "/cart"

    private fun error(status: Int, code: Int, text: String) =
        Reply(status, JSONObject(mapOf("errorCode" to code, "errorText" to text, "errorDetail" to text)).toString())

    fun answer(request: PlatformStandInServer.Received, query: String?): Reply {
        if (request.path == "/cart") return page(query.orEmpty())
        if (request.path == "/security/sdk-keys") {
            server.npsnOf(request.headers["auth-token"].orEmpty())
                ?: return Reply(401, JSONObject(mapOf("code" to 205001, "message" to "auth token refused")).toString())
            return Reply(200, JSONObject(mapOf("result" to mapOf("sdk_keys" to sdkKeys))).toString())
        }
        if (request.headers["x-api-key"] != sdkKeys["incart"]) return error(401, 68401, "invalid api key")
        val npsn = server.npsnOf(request.headers["game_token"].orEmpty()) ?: return error(401, 68402, "invalid game token")
        val path = request.path.removePrefix("/incart/v1/carts").trim('/').split('/')
        if (path[0].isEmpty()) {
            val shopId = request.json.optString("shopId")
            // A user has one cart per shop.
            val cartId = carts.entries.firstOrNull { it.value.npsn == npsn && it.value.shopId == shopId }?.key
                ?: UUID.randomUUID().toString().also { carts[it] = Cart(npsn, shopId) }
            return Reply(200, JSONObject(mapOf("cartId" to cartId)).toString())
        }
        val cart = carts[path[0]]?.takeIf { it.npsn == npsn } ?: return error(404, 68404, "no cart ${path[0]}")
        if (path.last() == "count") return Reply(200, JSONObject(mapOf("count" to cart.products.size)).toString())
        val products = request.json.getJSONArray("products")
        val items = List(products.length()) { products.getJSONObject(it) }
        if (items.any { it.optString("productId").isEmpty() }) return error(400, 68400, "empty product id")
        items.forEach { cart.products.merge(it.getString("productId"), it.optInt("quantity", 1), Int::plus) }
        return Reply(200, "{}")
    }

    /**
     * The cart page: it asks the bridge (window.NXCart) for its cart id and the store's products,
     * shows them, and buys them or closes when tapped.
     */
    private fun page(query: String): Reply {
        val cartId = query.split('&').firstOrNull { it.startsWith("cartId=") }?.substringAfter('=').orEmpty()
        val items = carts[cartId]?.products.orEmpty()
        val ids = items.keys.joinToString(",") { JSONObject.quote(it) }
        val products = items.entries.joinToString(",") { JSONObject(mapOf("productId" to it.key, "quantity" to it.value.toString(), "meta" to "")).toString() }
        return Reply(200, """
            <html><body><h1>Cart $cartId</h1><ul>${items.entries.joinToString("") { "<li>${it.key} x ${it.value}</li>" }}</ul>
            <p id="status"></p>
            <button onclick='NXCart.purchase(JSON.stringify([$products]), "", "", "onPurchase")'>Buy</button>
            <button onclick='NXCart.close()'>Close</button>
            <script>
            function show(text) { document.getElementById("status").innerText = text; }
            function onCartId(r) { show("cart " + JSON.parse(r).cartId); }
            function onProducts(r) { show(JSON.parse(r).products.length + " products"); }
            function onPurchase(r) { show("purchase " + JSON.parse(r).errorCode); }
            NXCart.getCartId("onCartId");
            NXCart.getProducts(JSON.stringify([$ids]), "onProducts");
            </script></body></html>
        """.trimIndent(), html = true)
    }
}
