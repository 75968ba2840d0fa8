/*
 * Robolectric tests walk billing through the account layer: product lookup, payment, stamp records
 * on the server, market consumption, delivery polling, restore and serverless finish. setUp
 * initializes the account, selects market "one" and signs in, and the stamp records show user
 * "1001". Without MarketStandIn.payNextPurchase beforehand, the payment ends in an error. Flags on
 * host.server.stamp, namely deliveryV2, failNextPurchase and deliverAfterPolls, set up each case
 * before pay runs. The stamp record then holds status and poll count, and MarketStandIn.orders
 * shows whether the purchase was consumed.
 */
package kr.co.callalin.npaccount.store

import com.callalin.core.requestpostman.result.NXToyResult
import example.ExampleHost
import example.ExampleStore
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction
import kr.co.callalin.npaccount.billing.NXPPaymentInfo
import kr.co.callalin.npaccount.billing.NXPRestoreInfo
import standin.MarketStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NPStoreTest {
    private lateinit var host: ExampleHost
    private lateinit var store: ExampleStore

    @Before
    fun setUp() {
        host = ExampleHost()
        store = ExampleStore(host) { _, _ -> }
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
        store.useMarket("one")
        store.signIn()
    }

    @After
    fun tearDown() = host.close()

    @Test
    fun requestProductsListsTheMarketsProductsAndMarksUnknownIdsInvalid() {
        // await gets 20 here and in pay and restore instead of its default. Products come back in
        // the order of the ids asked for, which the destructuring below relies on.
        val result = host.await<NXToyResult>(20) { done -> host.account.billingRequestProducts(listOf("gem_100", "no_such_item")) { done(it) } }
            as NXToyRequestProductsResult

        assertEquals(0, result.errorCode)
        val (gems, unknown) = result.result.products
        // The price is in micros, so 1_200_000_000 micros is 1200 in the market's currency.
        assertEquals(listOf("gem_100", 1, "100 Gems", 1_200_000_000L, "inapp"),
            listOf(gems.productId, gems.valid, gems.localizedTitle, gems.priceAmountMicros, gems.type))
        assertEquals(listOf("no_such_item", 0), listOf(unknown.productId, unknown.valid))
    }

    /**
     * The servicePayload "order-7" is passed in here and read back unchanged from the transaction.
     */
    private fun pay(productId: String) = host.await<NXToyResult>(20) { done ->
        host.account.billingPayment(NXPPaymentInfo().apply { this.productId = productId; servicePayload = "order-7" }, host.activity) { done(it) }
    } as NXToyBillingResult

    private fun restore() = host.await<NXToyResult>(20) { done ->
        host.account.billingRestore(NXPRestoreInfo(), true, host.activity) { done(it) }
    } as NXToyBillingResult

    @Test
    fun paidPurchaseIsIssuedPaidRecordedConsumedAndHandedToTheGame() {
        // With deliveryV2 off, the stamp is left at status 1 after payment, while the polling test
        // below, which keeps the default, ends at 3.
        host.server.stamp.deliveryV2 = false
        MarketStandIn.payNextPurchase()

        val result = pay("gem_100")

        assertEquals(0, result.errorCode)
        val transaction = result.result.billingTransactions.single()
        assertEquals(NXToyBillingTransaction.State.PaymentCompleted, transaction.state)
        assertEquals(listOf("gem_100" to 1), transaction.products.map { it.productId to it.quantity })
        assertEquals("order-7", transaction.servicePayload)
        val stamp = host.server.stamp.stamps.getValue(transaction.stampId)
        assertEquals(listOf(1, "1001", stamp.stampToken), listOf(stamp.status, stamp.userId, transaction.stampToken))
        assertTrue(MarketStandIn.orders.values.single().consumed)
    }

    @Test
    fun unpaidPurchaseEndsInTheUsersCancelWithNoStampPurchase() {
        val result = pay("gem_100")

        // The stamp created before payment stays at status 0, and no market order is recorded.
        assertEquals(100200, result.errorCode)
        assertEquals(listOf(0), host.server.stamp.stamps.values.map { it.status })
        assertTrue(MarketStandIn.orders.isEmpty())
    }

    @Test
    fun stampErrorLeavesThePaidPurchaseUnconsumed() {
        // The server's next stamp call fails, pay reports 500, and the paid market order stays
        // unconsumed.
        host.server.stamp.failNextPurchase = true
        MarketStandIn.payNextPurchase()

        assertEquals(500, pay("gem_100").errorCode)
        assertEquals(listOf(0), host.server.stamp.stamps.values.map { it.status })
        assertEquals(listOf(false), MarketStandIn.orders.values.map { it.consumed })
    }

    @Test
    fun deliveryIsPolledAgainUntilTheStampIsFinished() {
        // The first delivery poll is not finished, so the client polls again, and the stamp ends
        // with 2 polls and status 3.
        host.server.stamp.deliverAfterPolls = 1
        MarketStandIn.payNextPurchase()

        val result = pay("gem_500")

        assertEquals(0, result.errorCode)
        val stamp = host.server.stamp.stamps.values.single()
        assertEquals(listOf(3, 2), listOf(stamp.status, stamp.polls))
    }

    @Test
    fun restoreDeliversAPaidPurchaseWhoseDeliveryDidNotFinish() {
        // With five polls needed, pay stops first and ends in 100104 with the stamp still at
        // status 1, and restore then takes it to status 3.
        host.server.stamp.deliverAfterPolls = 5
        MarketStandIn.payNextPurchase()
        assertEquals(100104, pay("starter_pack").errorCode)
        val stamp = host.server.stamp.stamps.values.single()
        assertEquals(1, stamp.status)

        assertEquals(0, restore().errorCode)
        assertEquals(3, stamp.status)
    }

    @Test
    fun serverlessFinishMarksThePaidStampDeliveredOnce() {
        host.server.stamp.deliveryV2 = false
        MarketStandIn.payNextPurchase()
        val token = pay("gem_100").result.billingTransactions.single().stampToken

        // A local helper lets the same finish run twice, and the second call on the same token
        // returns 29049 instead of finishing again.
        fun finish() = host.await<NXToyResult> { done -> host.account.billingFinishForServerless(token) { done(it) } } as NXToyBillingResult
        val finished = finish()

        assertEquals(0, finished.errorCode)
        assertEquals(NXToyBillingTransaction.State.Finished, finished.result.billingTransactions.single().state)
        assertEquals(3, host.server.stamp.stamps.values.single().status)
        assertEquals(29049, finish().errorCode)
    }

    @Test
    fun galaxyStorePurchaseIsPaidRecordedAndConsumed() {
        // Switching from setUp's "one" to "sgs" makes the order record that market, and the stamp
        // reaches status 3.
        store.useMarket("sgs")
        MarketStandIn.payNextPurchase()

        assertEquals(0, pay("gem_100").errorCode)
        assertEquals(listOf(3), host.server.stamp.stamps.values.map { it.status })
        assertEquals(listOf("sgs" to true), MarketStandIn.orders.values.map { it.market to it.consumed })
    }
}
