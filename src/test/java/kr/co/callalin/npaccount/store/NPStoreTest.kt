package kr.co.callalin.npaccount.store

import com.callalin.core.requestpostman.result.NXToyResult
import example.ExampleHost
import example.ExampleStore
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult
import org.junit.After
import org.junit.Assert.assertEquals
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
        val result = host.await<NXToyResult>(20) { done -> host.account.billingRequestProducts(listOf("gem_100", "no_such_item")) { done(it) } }
            as NXToyRequestProductsResult

        assertEquals(0, result.errorCode)
        val (gems, unknown) = result.result.products
        assertEquals(listOf("gem_100", 1, "100 Gems", 1_200_000_000L, "inapp"),
            listOf(gems.productId, gems.valid, gems.localizedTitle, gems.priceAmountMicros, gems.type))
        assertEquals(listOf("no_such_item", 0), listOf(unknown.productId, unknown.valid))
    }
}
