package example

import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.games.Games
import com.callalin.platform.ui.cart.NUICartWebInterface
import com.callalin.platform.ui.web.NUIWebDialog
import kr.co.callalin.npaccount.auth.result.NPGetCartProductCountResult
import kr.co.callalin.npaccount.auth.result.NPInitCartResult
import kr.co.callalin.npaccount.cart.NPCartItem
import org.robolectric.Shadows.shadowOf

/**
 * The example game's cart jobs, for user 1001 signed in on the stand-in server as the
 * screenshot job does. The input is the shop id, then the items as "productId:quantity"; each job
 * runs the steps before it: initCart, addCartItem, getCartProductCount, showCart.
 */
class ExampleCart(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {
    private val account = host.account

    fun signIn() = NXToySessionManager.getInstance().onUpdateUser(NXToySession("1001", host.server.issueToken("1001"), NXToyLoginType.LoginTypeNXCom.value))

    /**
     * Where the game's user plays: the cart page is opened for this server, world and character.
     * The SDK has no member that sets them, so the host puts them in as the game would have.
     */
    fun enterWorld(server: String, world: String, character: String) = Games.getInstance().let { games ->
        mapOf("nxcmdServerID" to server, "worldID" to world, "characterID" to character).forEach { (field, value) ->
            Games::class.java.getDeclaredField(field).apply { isAccessible = true }.set(games, value)
        }
    }

    fun initCart(shopId: String) = host.await<NPInitCartResult> { done -> account.initCart(host.activity, shopId) { done(it) } }

    fun addCartItem(cartId: String, items: List<NPCartItem>) = host.await<NXToyResult> { done -> account.addCartItem(host.activity, cartId, items) { done(it) } }

    fun count(cartId: String) = host.await<NPGetCartProductCountResult> { done -> account.getCartProductCount(host.activity, cartId) { done(it) } }

    /**
     * Opens the cart page, then calls its bridge as the page's script does (Robolectric's WebView
     * runs no script) and closes it.
     */
    fun showCart(job: String, cartId: String) {
        enterWorld("gs-1", "world-1", "hero-7")
        account.showCart(host.activity, cartId) { print(job, "closed: screenName=${it.screenName} errorCode=${it.errorCode}") }
        host.waitUntil(2) { false }
        val dialog = host.activity.fragmentManager.findFragmentByTag("ShowCart") as? NUIWebDialog ?: return print(job, "no cart page")
        val webView = shadowOf(dialog.currentWebView.webView)
        print(job, "cart page open: ${webView.lastLoadedUrl}")
        val bridge = webView.getJavascriptInterface("NXCart") as NUICartWebInterface
        bridge.getCartId("onCartId")
        host.waitUntil(1) { false }
        print(job, "page called NXCart.getCartId, answered: ${webView.lastEvaluatedJavascript}")
        bridge.close()
        host.waitUntil(1) { false }
    }

    fun run(job: String, args: List<String>) {
        signIn()
        val cart = initCart(args.firstOrNull() ?: "1").also { print("initCart", it) }
        if (job == "initCart" || cart?.errorCode != 0) return
        val items = args.drop(1).map { NPCartItem(it.substringBefore(':'), it.substringAfter(':', "1").toInt()) }
        print("addCartItem", addCartItem(cart.cartId, items))
        if (job == "addCartItem") return
        print("getCartProductCount", count(cart.cartId))
        if (job == "showCart") showCart(job, cart.cartId)
    }
}
