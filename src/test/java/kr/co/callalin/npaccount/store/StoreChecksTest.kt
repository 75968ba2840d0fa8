/*
 * Robolectric tests cover store checks beyond payment: whether the stamp server sells an item,
 * out-of-app entitlements and their one-time delivery, the market's management and review pages,
 * and PLCC pages opened in a browser's custom tab. setUp initializes the account and uses a
 * throwaway ExampleStore to select market "one" and sign in. The ExampleStoreChecks helpers then
 * await each call, and checks.startedIntent reads back the intent each page call launched.
 */
package kr.co.callalin.npaccount.store

import com.callalin.core.requestpostman.result.NXToyResult
import example.ExampleHost
import example.ExampleStore
import example.ExampleStoreChecks
import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreChecksTest {
    private lateinit var host: ExampleHost
    private lateinit var checks: ExampleStoreChecks

    @Before
    fun setUp() {
        host = ExampleHost()
        checks = ExampleStoreChecks(host) { _, _ -> }
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
        ExampleStore(host) { _, _ -> }.run { useMarket("one"); signIn() }
    }

    @After
    fun tearDown() = host.close()

    @Test
    fun anItemIsPurchasableOnlyWhereTheStampServerSellsIt() {
        // Both a sold and an unknown id answer with error 0, and only isPurchasable tells them
        // apart, while the empty id below is the case that errors.
        val sold = checks.checkPurchasableItem("gem_100") as NXToyBillingCheckPurchasableItemResult
        val blocked = checks.checkPurchasableItem("no_such_item") as NXToyBillingCheckPurchasableItemResult

        assertEquals(listOf(0, "gem_100", true), listOf(sold.errorCode, sold.result.item!!.itemCode, sold.result.item!!.isPurchasable))
        assertEquals(listOf(0, false), listOf(blocked.errorCode, blocked.result.item!!.isPurchasable))
        assertTrue(checks.checkPurchasableItem("")!!.errorCode != 0)
    }

    @Test
    fun anOutOfAppPurchaseIsListedThenDeliveredOnlyOnce() {
        // Purchases are made for users "1001" and "2002", and only the signed-in user's
        // entitlement must be listed.
        val bought = host.server.storeChecks.buyOutOfApp("1001", "gem_500", 2)
        host.server.storeChecks.buyOutOfApp("2002", "gem_100", 1)

        val entitlement = checks.getOoapEntitlements()!!.result.entitlements.single()
        assertEquals(listOf(bought.stampToken, "gem_500", 2), listOf(entitlement.stampToken, entitlement.products.single().productId, entitlement.products.single().quantity))

        // Delivery moves the stamp to status 3, and a second delivery of the same token returns
        // 29049, after which the list is empty.
        assertEquals(0, checks.deliverOoapEntitlement(entitlement.stampToken)!!.errorCode)
        assertEquals(3, bought.status)
        assertEquals(29049, checks.deliverOoapEntitlement(entitlement.stampToken)!!.errorCode)
        assertTrue(checks.getOoapEntitlements()!!.result.entitlements.isEmpty())
    }

    @Test
    fun storeScreensOpenTheMarketsPages() {
        // A new ExampleStore switches the market to "gps" for the pages opened below.
        ExampleStore(host) { _, _ -> }.useMarket("gps")
        host.account.openPaymentMethodsManagement(host.activity)
        // startedIntent is the intent's action, a space and its data URI.
        assertEquals("android.intent.action.VIEW https://play.google.com/store/paymentmethods", checks.startedIntent())
        host.account.openSubscriptionManagement(host.activity, "vip_monthly")
        assertTrue(checks.startedIntent().contains("subscriptions?sku=vip_monthly&package="))
        host.account.requestStoreReview(host.activity)
        assertTrue(checks.startedIntent().contains("details?id=${host.activity.packageName}"))
    }

    @Test
    fun plccPagesComeFromTheServerAndOpenInTheBrowsersCustomTab() {
        // Only ids the server knows come back, so "unknown" is dropped and "plcc_apply" maps to a
        // path under the server url.
        val settings = checks.getPLCCInfo(listOf("plcc_apply", "unknown"))!!.urlCallSettings
        assertEquals(mapOf("plcc_apply" to host.server.url + "/pages/plcc/apply"), settings)

        var refused: NXToyResult? = null
        // With no browser installed showPLCC answers 90081, so the test installs one before the
        // second attempt.
        host.account.showPLCC(host.activity, """{"url":"${settings["plcc_apply"]}"}""") { refused = it }
        assertEquals(90081, refused!!.errorCode)

        checks.installBrowser()
        val shown = mutableListOf<Any?>()
        // The listener collects every reported value, first the page with the browser that shows
        // it and last the result.
        ExampleStoreChecks(host) { _, value -> shown.add(value) }.showPLCC("showPLCC", "plcc_apply")
        assertTrue(shown.first().toString().endsWith("/pages/plcc/apply in org.example.browser"))
        assertEquals(0, (shown.last() as NXToyResult).errorCode)
    }
}
