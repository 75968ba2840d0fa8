/*
 * Logs a custom event and a purchase through the account, then checks that the Facebook SDK
 * recorded both with their names, amounts and parameters. The JSON of each recorded event sits
 * between the first and last single quote of the string that ExampleFacebook returns for it.
 */
package kr.co.callalin.npaccount.facebook

import example.ExampleFacebook
import example.ExampleHost
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NPAccountFacebookTest {
    private val host = ExampleHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun aLoggedEventAndAPurchaseAreRecordedByTheFacebookSdkWithTheirParameters() {
        val facebook = ExampleFacebook(host) { _, _ -> }
        host.account.fbLogEvent("LevelUp", 3.5, """{"level":3,"hero":"knight"}""")
        host.account.fbLogPurchase(1.99, "USD", """{"item":"gem_100"}""")
        // Events are recorded asynchronously, so the test waits for at least two.
        host.waitUntil { facebook.appEvents().size >= 2 }

        // Destructuring takes the first two entries in order: the event first, then the purchase.
        val (event, purchase) = facebook.appEvents().map { JSONObject(it.substringAfter('\'').substringBeforeLast('\'')) }
        // The level given as the number 3 in the JSON comes back as the string "3".
        assertEquals(listOf("LevelUp", 3.5, "3", "knight"), listOf(event["_eventName"], event["_valueToSum"], event["level"], event["hero"]))
        assertEquals(listOf("fb_mobile_purchase", 1.99, "USD", "gem_100"),
            listOf(purchase["_eventName"], purchase["_valueToSum"], purchase["fb_currency"], purchase["item"]))
    }
}
