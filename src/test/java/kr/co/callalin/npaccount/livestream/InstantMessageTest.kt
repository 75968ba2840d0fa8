/*
 * Checks instant messages end to end. Each test registers or subscribes through host.account,
 * publishes to a topic on host.server's livestream, and then checks who received it. setUp builds
 * a fresh ExampleHost and starts an ExampleLivestream on it before any test call runs. tearDown
 * removes the livestream session observer and disconnects, so the next test classes see no
 * livestream state.
 */
package kr.co.callalin.npaccount.livestream

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.analytics.livestream.NXPLivestream
import com.callalin.platform.inface.livestream.NXPLivestreamAndroid
import example.ExampleHost
import example.ExampleLivestream
import kr.co.callalin.npaccount.livestream.result.NPInstantMessageResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InstantMessageTest {
    private lateinit var host: ExampleHost

    @Before
    fun setUp() {
        host = ExampleHost()
        // The livestream's own callback ignores both its arguments, so delivery is observed only
        // through the listener that registerInstantMessage is given.
        ExampleLivestream(host) { _, _ -> }.start()
    }

    @After
    fun tearDown() {
        // The next tests run without instant messages (a sign-out would need WorkManager, whose
        // resources the build does not link yet).
        NXToySessionManager.getInstance().removeToySessionObserver(NXPLivestream.sessionObserver)
        NXPLivestreamAndroid.Disconnect()
        host.close()
    }

    @Test
    fun eventsOfSubscribedTopicsReachTheRegisteredListener() {
        val received = mutableListOf<NPInstantMessageResult>()
        host.account.registerInstantMessage("""{"key":"game"}""") { received.add(it) }
        host.account.subscribeInstantMessage(listOf("guild-7"))

        // The test reads publish's return as the number of receivers reached: 1 for a subscribed
        // topic, and 0 once the topic is unsubscribed.
        assertEquals(1, host.server.livestream.publish("guild-7", "im::chat", "hello"))
        // Delivery is asynchronous, so the test asserts waitUntil's boolean. An event that never
        // arrives fails here rather than at single().
        assertTrue(host.waitUntil { received.isNotEmpty() })
        // single() also fails the test if the event was delivered more than once.
        assertEquals("im::chat" to "hello", received.single().result.let { it.eventName to it.body })
    }

    @Test
    fun unsubscribingStopsATopicsEvents() {
        host.account.subscribeInstantMessage(listOf("guild-7", "world-1"))
        // Only guild-7 is dropped. world-1 still delivers below, which shows that unsubscribing
        // works per topic and does not clear every subscription.
        host.account.unsubscribeInstantMessage(listOf("guild-7"))

        assertEquals(0, host.server.livestream.publish("guild-7", "im::chat", "hello"))
        assertEquals(1, host.server.livestream.publish("world-1", "im::chat", "hello"))
    }
}
