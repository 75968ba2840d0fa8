/*
 * Drives the SDK's store checks and store screens on a chosen market. run first applies the market
 * and signs in user 1001 through an ExampleStore, then dispatches on the job. The SDK calls that
 * answer through a callback are wrapped in host.await, so each helper returns the result directly.
 * Screens are observed through Robolectric's shadow activity: the intent the SDK started is read
 * back, and for showPLCC a cancelled activity result is fed back so the callback can fire.
 * installBrowser must run before showPLCC, so the device has something that can show a web page.
 */
package example

import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.auth.result.NPGetOoapEntitlementsResult
import kr.co.callalin.npaccount.billing.NPDeliverOoapEntitlementInfo
import kr.co.callalin.npaccount.billing.NPGetOoapEntitlementsInfo
import org.robolectric.Shadows.shadowOf
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.callalin.core_ktx.core.android.NXPActivityResultManager
import kr.co.callalin.npaccount.auth.result.NXPGetUrlCallSettingsResult

/**
 * The example's store checks and store screens: the game is published on the market
 * given first (one, sgs or gps), and its user 1001 is signed in on the stand-in server as the
 * screenshot job does.
 */
class ExampleStoreChecks(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {
    private val account = host.account
    /**
     * Used only for useMarket and signIn, so these jobs see the same market and session as the
     * billing jobs.
     */
    private val store = ExampleStore(host, print)

    /**
     * The request is a JSON object whose itemCode is the code given, placed in the string as is.
     */
    fun checkPurchasableItem(itemCode: String) =
        host.await<NXToyResult>(20) { done -> account.checkPurchasableItem("""{"itemCode":"$itemCode"}""") { done(it) } }

    fun getOoapEntitlements() =
        host.await<NPGetOoapEntitlementsResult>(20) { done -> account.getOoapEntitlements(NPGetOoapEntitlementsInfo()) { done(it) } }

    /**
     * Each delivery sets checkDeliveryStatus and the same servicePayload. run delivers the same
     * stamp token twice, so a repeated delivery's answer can be seen next to the first one.
     */
    fun deliverOoapEntitlement(stampToken: String) = host.await<NXToyResult>(20) { done ->
        account.deliverOoapEntitlement(NPDeliverOoapEntitlementInfo(stampToken, checkDeliveryStatus = true, servicePayload = "order-9")) { done(it) }
    }

    /**
     * The intent the last screen started, or none.
     */
    fun startedIntent() = shadowOf(host.activity).nextStartedActivity?.let { "${it.action} ${it.dataString}" } ?: "no screen started"

    /**
     * Unlike the other helpers, this wait passes no explicit bound to host.await.
     */
    fun getPLCCInfo(calls: List<String>) =
        host.await<NXPGetUrlCallSettingsResult> { done -> account.getPLCCInfo(host.activity, calls) { done(it) } }

    /**
     * The device's browser, which can show a page in a custom tab.
     */
    fun installBrowser() = shadowOf(host.activity.packageManager).run {
        // The activity filter accepts ACTION_VIEW for http and https with the BROWSABLE and
        // DEFAULT categories, so a VIEW intent for a web page resolves to it.
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        addActivityIfNotPresent(browser)
        addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE); addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http"); addDataScheme("https")
        })
        // The service is found by the custom tabs service action, so a lookup for a custom tabs
        // provider on the device finds one.
        val tabs = ComponentName("org.example.browser", "org.example.browser.CustomTabs")
        addServiceIfNotPresent(tabs)
        addIntentFilterForService(tabs, IntentFilter("android.support.customtabs.action.CustomTabsService"))
    }

    /**
     * Opens the PLCC page of [call]; the user comes back from the browser, and the host hands the
     * activity's result on to the SDK, as a game's Activity does.
     */
    fun showPLCC(job: String, call: String) {
        // If there is no result, or the call key is missing from urlCallSettings, the URL is
        // empty; showPLCC still gets a JSON object with that empty url.
        val url = getPLCCInfo(listOf(call))?.urlCallSettings?.get(call).orEmpty()
        var result: NXToyResult? = null
        account.showPLCC(host.activity, """{"url":"$url"}""") { result = it }
        // Takes the intent the SDK started for a result, together with its request code; it is
        // null if no activity was started.
        val started = shadowOf(host.activity).nextStartedActivityForResult
        print(job, started?.let { "${it.intent.action} ${it.intent.dataString} in ${it.intent.`package`}" } ?: "no browser started")
        // Answering with the same request code and RESULT_CANCELED models the user coming back
        // from the browser; without this the SDK's callback has nothing to react to.
        started?.let { NXPActivityResultManager.onActivityResult(it.requestCode, Activity.RESULT_CANCELED, null) }
        // The wait is bounded, so if the callback never fires, result stays null and is printed as
        // null.
        host.waitUntil(2) { result != null }
        print(job, result)
    }

    fun run(job: String, market: String, args: List<String>) {
        store.useMarket(market)
        store.signIn()
        // For the entitlement jobs, an argument "gem:3" buys 3 of gem, and a bare "gem" buys 1,
        // because substringAfter falls back to "1" when there is no colon. A quantity that is not
        // a number makes toInt throw.
        when (job) {
            "checkPurchasableItem" -> args.forEach { print(job, "$it: " + checkPurchasableItem(it)) }
            "setOutOfAppPurchasesObserver" -> {
                account.setOutOfAppPurchasesObserver { print(job, "out-of-app purchases updated") }
                // The condition is never true, so this only lets the bounded time pass, giving an
                // observer callback the chance to print before the closing line.
                host.waitUntil(2) { false }
                print(job, "observer set; it is told when the market reports a purchase made outside the game")
            }
            "getOoapEntitlements", "deliverOoapEntitlement" -> {
                // The input's items ("productId:quantity") are bought by the user on the web shop first.
                args.forEach { host.server.storeChecks.buyOutOfApp("1001", it.substringBefore(':'), it.substringAfter(':', "1").toInt()) }
                // A null result or a null entitlement list becomes an empty list, so nothing is
                // delivered.
                val entitlements = getOoapEntitlements().also { print("getOoapEntitlements", it) }?.result?.entitlements.orEmpty()
                // Only the deliverOoapEntitlement job delivers, and only the first entitlement
                // listed.
                if (job == "deliverOoapEntitlement") entitlements.firstOrNull()?.let {
                    print(job, deliverOoapEntitlement(it.stampToken))
                    print("$job again", deliverOoapEntitlement(it.stampToken))
                    // Listing again after the two deliveries shows which entitlements the server
                    // still reports.
                    print("getOoapEntitlements", getOoapEntitlements())
                }
            }
            "requestStoreReview" -> account.requestStoreReview(host.activity).also { print(job, startedIntent()) }
            "openPaymentMethodsManagement" -> account.openPaymentMethodsManagement(host.activity).also { print(job, startedIntent()) }
            "getPLCCInfo" -> print(job, getPLCCInfo(args))
            "showPLCC" -> installBrowser().also { showPLCC(job, args.firstOrNull() ?: "plcc_apply") }
            "openSubscriptionManagement" -> account.openSubscriptionManagement(host.activity, args.firstOrNull()).also { print(job, startedIntent()) }
        }
    }
}
