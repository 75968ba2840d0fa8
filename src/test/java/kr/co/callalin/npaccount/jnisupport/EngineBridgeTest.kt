/*
 * Drives the engine-facing JNI support classes. It covers the web bridge showing pages and
 * handling scheme actions, and the OBD listener reporting to the native side. It also covers
 * fallbacks for arguments that do not parse, and the NPAccount entries for init, login, logs,
 * products and cloud saves. ExampleBridge reports each job's messages into received.
 * ExampleEngineNative.received collects the OnResult lines sent to the native listener. host is
 * built with each test instance and closed after each test.
 */
package kr.co.callalin.npaccount.jnisupport

import android.os.Looper
import android.util.Base64
import com.callalin.platform.ui.board.NUIInAppWeb
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import example.ExampleStore
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult
import kr.co.callalin.npaccount.games.result.NPCloudSaveResult
import example.ExampleBridge
import example.ExampleEngineNative
import example.ExampleHost
import kr.co.callalin.npaccount.jnisupport.obd.NPObdListenerJNISupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EngineBridgeTest {
    private val host = ExampleHost()
    private val received = mutableListOf<String>()
    /**
     * Each message is stored as "[job] value", so the checks can match on the job name.
     */
    private val bridge = ExampleBridge(host) { job, value -> received.add("[$job] $value") }

    @After
    fun tearDown() = host.close()

    @Test
    fun aWebPageAndAnObdCheckGoThroughTheBridges() {
        val page = "${host.server.url}/pages/event"
        bridge.showWeb("""{"tag":"EventWeb"}""", """{"url":"$page","schemeActions":{"game://":null}}""", "game://reward?id=7")

        // containsAll checks that each message is present but not their order.
        assertTrue(received.containsAll(listOf(
            "[GSWebJNISupport] page $page",
            "[GSWebJNISupport] finished loading $page",
            "[GSWebJNISupport] scheme action game://reward?id=7, data id=7",
            "[GSWebJNISupport] closed: screenName=EventWeb"
        )))

        // Checks the package against the two version strings 99.
        bridge.obd("checkBuildVersion", listOf("com.example.game", "99", "99"))

        // The first OnResult argument of each line, read from "OnResult(x, ", must be 1 and then
        // 2.
        assertEquals(listOf(1, 2), ExampleEngineNative.received.map { it.substringAfter("OnResult(1, ").substringBefore(")").toInt() })
        // the game's build (100) is past both versions the server gives (99): no update
        assertTrue(ExampleEngineNative.received[1], ExampleEngineNative.received[1].contains(""""buildVersionStatus":"0""""))
    }

    @Test
    fun eachLoadAndEachBackOfAnInAppWebReachesItsPage() {
        val page = "${host.server.url}/pages/event"
        val web = NUIInAppWeb()
        web.show(host.activity, page)
        val view = shadowOf(bridge.webViewOf(web.webSettings.tag)!!.webView)
        // Idling the main looper after each step runs the web view work queued on it before the
        // next check.
        val run = { step: () -> Unit -> step(); shadowOf(Looper.getMainLooper()).idle() }
        run { web.load("$page?n=2") }
        run { web.load("$page?n=3") }
        assertEquals("$page?n=3", view.lastLoadedUrl)
        // Robolectric's web view keeps no history of its loads: there are pages to go back to
        view.setCanGoBack(true)
        run { web.goBack() }
        run { web.goBack() }
        // Both goBack calls reach the view.
        assertEquals(2, view.goBackInvocations)
    }

    @Test
    fun argumentsThatDoNotParseFallBackAndNoNativeReceiverGetsNothing() {
        // JSON that does not parse still gives a web with the default settings shown below.
        val web = GSWebJNISupport.create("{not json")
        assertEquals("""{"margins":{"left":0,"top":0,"right":0,"bottom":0},"tag":"DefaultWeb"}""", GSWebJNISupport.getWebSettings(web))
        GSWebJNISupport.setWebSettings(web, """{"margins":{"left":5,"top":5,"right":5,"bottom":5}}""")
        // Invalid JSON in a second set leaves the margins from the first set at 5.
        GSWebJNISupport.setWebSettings(web, "[1,2")
        assertEquals(5, web.marginSetting.left)

        GSWebJNISupport.showWithRequest(web, host.activity, """{"url":"${host.server.url}/pages/event",""", null)
        // The truncated request JSON makes the view load about:blank.
        assertEquals("about:blank", shadowOf(bridge.webViewOf(web)!!.webView).lastLoadedUrl)

        ExampleEngineNative.received.clear()
        // The listener made with 0 sends nothing, while the one made with 7 and 3 sends one line
        // carrying both numbers and the result as JSON.
        NPObdListenerJNISupport(0L).onResult(NXToyResult())
        NPObdListenerJNISupport(7L, 3).onResult(NXToyResult())
        assertEquals(listOf("OnResult(7, 3) " + """{"errorCode":0,"errorText":"","errorDetail":"","requestTag":0}"""), ExampleEngineNative.received)
    }

    @Test
    fun npAccountsEntriesHandTheEngineListenerWhatTheJobGave() {
        val account = host.account
        val activity = host.activity
        // Initializing through the JNI entry reports 0.
        assertEquals(0, host.await<NXToyResult> { done -> NPAccountJNISupport.initialize(account, activity) { done(it) } }!!.errorCode)
        val login = host.await<NXToyResult> { done -> NPAccountJNISupport.login(account, activity, NXToyLoginType.LoginTypeGuest.value) { done(it) } }
        assertEquals(0, login!!.errorCode)
        // The session's login type matches the guest login requested.
        assertEquals(NXToyLoginType.LoginTypeGuest.value, NXToySessionManager.getInstance().session.type)

        bridge.account("sendLog", listOf("TestLog", """{"score":10}"""))
        // The engine message reports success, in any letter case.
        assertTrue(received.last(), received.last().startsWith("[engine] ") && received.last().contains("success=true", ignoreCase = true))
        // The log reaches the server asynchronously, and waitUntil returns whether the condition
        // became true.
        assertTrue(host.waitUntil { host.server.nxLogs.any { it.optString("type") == "TestLog" } })

        ExampleStore(host) { _, _ -> }.useMarket("one")
        // The product ids arrive as a JSON array string.
        val products = host.await<NXToyResult>(20) { done -> NPAccountJNISupport.billingRequestProducts(account, activity, """["gem_100"]""") { done(it) } }
        assertEquals(listOf("gem_100"), (products as NXToyRequestProductsResult).result.products.map { it.productId })
    }

    @Test
    fun argumentsAreDecodedAsTheEngineEncodedThem() {
        val account = host.account
        val activity = host.activity
        host.await<NXToyResult> { done -> account.initialize(activity) { done(it) } }
        ExampleStore(host) { _, _ -> }.apply { useMarket("one"); signIn() }
        // Base64 data is saved decoded
        val data = Base64.encodeToString("""{"hp":10}""".toByteArray(), Base64.NO_WRAP)
        host.await<NXToyResult> { done -> NPAccountJNISupport.putCloudSave(account, activity, "slot1", data) { done(it) } }
        val saved = host.await<NPCloudSaveResult> { done -> NPAccountJNISupport.getCloudSave(account, activity, "slot1") { done(it) } }
        assertEquals("""{"hp":10}""", saved!!.result.data)
        // a product list that does not parse asks for no products
        val products = host.await<NXToyResult>(20) { done -> NPAccountJNISupport.billingRequestProducts(account, activity, "[gem_100") { done(it) } }
        assertEquals(emptyList<String>(), (products as NXToyRequestProductsResult).result.products.map { it.productId })
    }
}
