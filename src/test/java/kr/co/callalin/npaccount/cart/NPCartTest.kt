/*
 * Exercises the cart flow after setup has initialized the account and signed in through the
 * example cart. The flow makes a cart, adds items, counts them, shows the cart page in a web
 * dialog and answers the page's JavaScript bridge with store product data. Cart contents are read
 * back from host.server.cart to confirm what the server stored. The first test needs its order of
 * steps: a world is entered before showing, and the market is chosen and products requested before
 * the bridge asks for them. The show callback is checked only after the dialog is dismissed.
 */
package kr.co.callalin.npaccount.cart

import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.ui.web.NUIWebDialog
import example.ExampleCart
import example.ExampleHost
import example.ExampleStore
import com.callalin.platform.ui.cart.NUICartWebInterface
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NPCartTest {
    private lateinit var host: ExampleHost
    private lateinit var cart: ExampleCart

    @Before
    fun setUp() {
        host = ExampleHost()
        cart = ExampleCart(host) { _, _ -> }
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
        // Each test starts with a signed-in user.
        cart.signIn()
    }

    @After
    fun tearDown() = host.close()

    @Test
    fun cartIsMadeFilledCountedAndShownWithItsBridge() {
        val cartId = cart.initCart("1")!!.cartId
        assertEquals(0, cart.addCartItem(cartId, listOf(NPCartItem("gem_100", 2), NPCartItem("sword", 1)))!!.errorCode)
        // The count is the number of distinct products (2), not the sum of quantities (3).
        assertEquals(2, cart.count(cartId)!!.count)
        assertEquals(mapOf("gem_100" to 2, "sword" to 1), host.server.cart.carts.getValue(cartId).products)

        // Sets the server, world and character ids that the cart page URL carries below.
        cart.enterWorld("gs-1", "world-1", "hero-7")
        var closed: NXToyResult? = null
        host.account.showCart(host.activity, cartId) { closed = it }
        // The condition never holds, so this only gives the dialog time to appear before it is
        // looked up by its tag.
        host.waitUntil(2) { false }
        val dialog = host.activity.fragmentManager.findFragmentByTag("ShowCart") as NUIWebDialog
        val webView = shadowOf(dialog.currentWebView.webView)
        // The URL must carry the cart id, the game id and the server, character and world entered
        // above, in this order.
        assertTrue(webView.lastLoadedUrl.endsWith("/cart?cartId=$cartId&gid=3001&gsid=gs-1&gcid=hero-7&worldId=world-1&clientType=ingame-mobile"))
        // The page asks the game's store for its products through the bridge; the game has its store in use.
        ExampleStore(host) { _, _ -> }.useMarket("one")
        // Products are requested from the store before the page asks for them through the bridge.
        host.await<NXToyResult>(20) { done -> host.account.billingRequestProducts(listOf("gem_100")) { done(it) } }
        (webView.getJavascriptInterface("NXCart") as NUICartWebInterface).getProducts("""["gem_100"]""", "onProducts")
        // The bridge answers by evaluating JavaScript that starts with the callback name it was
        // given, here onProducts.
        host.waitUntil(20) { webView.lastEvaluatedJavascript?.startsWith("onProducts") == true }
        assertTrue(webView.lastEvaluatedJavascript, webView.lastEvaluatedJavascript.contains("100 Gems"))
        dialog.dismiss()
        // After dismissal the show callback arrives and reports success.
        host.waitUntil(2) { closed != null }
        assertEquals(0, closed!!.errorCode)
    }

    @Test
    fun addsOfTheSameProductCountOnceAndAnEmptyProductIdIsRefused() {
        val cartId = cart.initCart("1")!!.cartId
        // Adding gem_100 again sums its quantities, so 1 and then 3 give 4, and with shield the
        // cart holds 2 distinct products.
        cart.addCartItem(cartId, listOf(NPCartItem("gem_100", 1)))
        cart.addCartItem(cartId, listOf(NPCartItem("gem_100", 3), NPCartItem("shield", 1)))
        val refused = cart.addCartItem(cartId, listOf(NPCartItem("", 1)))

        // The add with an empty product id fails with this code, and the count and quantities
        // below show the cart was left as it was.
        assertEquals(68400, refused!!.errorCode)
        assertEquals(2, cart.count(cartId)!!.count)
        assertEquals(4, host.server.cart.carts.getValue(cartId).products["gem_100"])
        // Asking again with the same argument gives back the same cart, while a different argument
        // makes a new one.
        assertEquals(cartId, cart.initCart("1")!!.cartId)
        assertNotEquals(cartId, cart.initCart("2")!!.cartId)
    }

    @Test
    fun cartNeedsASignedInUserAndShowingItTheGamesWorld() {
        val cartId = cart.initCart("1")!!.cartId
        var closed: NXToyResult? = null
        host.account.showCart(host.activity, cartId) { closed = it }
        host.waitUntil(2) { closed != null }
        // Showing a cart before any world is entered fails with this code, delivered through the
        // show callback.
        assertEquals(68000, closed!!.errorCode)

        // With the user cleared, making a cart fails with a non-zero error code.
        NXToySessionManager.getInstance().onUpdateUser(null)
        assertNotEquals(0, cart.initCart("1")!!.errorCode)
    }
}
