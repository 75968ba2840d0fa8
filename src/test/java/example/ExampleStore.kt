/*
 * Runs one billing call of the account SDK against host.server. useMarket first swaps the
 * application config for one whose storeType is the market given, and signIn then puts user 1001
 * on the session with a token the server issued. Only after both steps is the call chosen by job
 * started, and its result printed. ExampleStoreChecks reuses the first two steps through its own
 * ExampleStore.
 */
package example

import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import kr.co.callalin.npaccount.billing.NXPPaymentInfo
import kr.co.callalin.npaccount.billing.NXPPaymentInfoV2
import kr.co.callalin.npaccount.billing.NXPPaymentProduct
import kr.co.callalin.npaccount.billing.NXPRestoreInfo
import standin.StandInConfig

/**
 * The example's store jobs: the game is published on the market given first (one, sgs
 * or gps), and its user is signed in on the stand-in server as the screenshot job does.
 */
class ExampleStore(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {
    private val account = host.account

    /**
     * The config is built on host.server.url, and its storeType getter returns market each time it
     * is read. It stays in place for later calls until useMarket is called again.
     */
    fun useMarket(market: String) = NXPApplicationConfigManager.getInstance().setApplicationConfig(object : StandInConfig(host.server.url) {
        override val storeType get() = market
    })

    /**
     * The session's token comes from host.server.issueToken, so the server accepts the billing
     * requests as coming from 1001.
     */
    fun signIn() = NXToySessionManager.getInstance().onUpdateUser(NXToySession("1001", host.server.issueToken("1001"), NXToyLoginType.LoginTypeNXCom.value))

    fun run(job: String, market: String, args: List<String>) {
        useMarket(market)
        signIn()
        // A job not listed in the when starts no call, so done is never called from this block.
        val result = host.await<NXToyResult>(20) { done ->
            when (job) {
                "billingRequestProducts" -> account.billingRequestProducts(args) { done(it) }
                "billingPayment" -> account.billingPayment(NXPPaymentInfo().apply { productId = args.firstOrNull().orEmpty() }, host.activity) { done(it) }
                "billingPaymentV2" -> account.billingPaymentV2(NXPPaymentInfoV2().apply {
                    // Each argument becomes one product carrying only its productId; with no
                    // arguments the product list is empty.
                    products = args.map { NXPPaymentProduct().apply { productId = it } }
                }, host.activity) { done(it) }
                "billingRestore" -> account.billingRestore(NXPRestoreInfo(), false, host.activity) { done(it) }
                "billingFinishForServerless" -> account.billingFinishForServerless(args.firstOrNull().orEmpty()) { done(it) }
            }
        }
        print(job, result)
    }
}
