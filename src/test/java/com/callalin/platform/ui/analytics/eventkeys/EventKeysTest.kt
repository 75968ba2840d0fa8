/*
 * Runs the account's Crashlytics and event-tracking calls against ExampleHost and its fake server.
 * The Crashlytics test reads back what FirebaseCrashlytics recorded. The tracking tests initialize
 * first, send an event, and wait for the matching record in the server's nxLogs. The last test
 * seeds marketing tools and key mappings for game 3001, loads them through NXPEventKeys into the
 * key loader, and then checks the providers and each provider's keys.
 */
package com.callalin.platform.ui.analytics.eventkeys

import com.callalin.core_ktx.analytics.eventkeys.NXPEventKeys
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKeysKeyLoader
import com.callalin.platform.ui.analytics.eventkeys.providers.NUIEventKeysProviders
import com.callalin.platform.ui.analytics.eventkeys.providers.firebaseanalytics.NUIEventKeysFirebaseAnalytics
import com.callalin.platform.ui.analytics.eventkeys.providers.nxlog.NUIEventKeysNXLog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import example.ExampleHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventKeysTest {
    private lateinit var host: ExampleHost

    @Before
    fun setUp() {
        host = ExampleHost()
    }

    @After
    fun tearDown() = host.close()

    @Test
    fun crashReportsGoToCrashlyticsWhenTheConfigurationEnablesIt() {
        val crash = IllegalStateException("boss fight")

        // Each call must return true, and the later checks read the same values back from
        // FirebaseCrashlytics.
        assertTrue(host.account.recordCrashlyticsException(crash))
        assertTrue(host.account.addCrashlyticsLog("entered lobby"))
        assertTrue(host.account.setCrashlyticsCustomKey("stage", 7))
        assertTrue(host.account.setCrashlyticsUserID("1001"))

        val crashlytics = FirebaseCrashlytics.getInstance()
        assertTrue(crash in crashlytics.recordedExceptions)
        // Only the last log is compared, so any earlier logs don't affect the result.
        assertEquals("entered lobby", crashlytics.logs.last())
        assertEquals(7, crashlytics.customKeys["stage"])
        assertEquals("1001", crashlytics.userId)
    }

    @Test
    fun trackedEventsReachTheServicesToolsUnderTheirKeys() {
        host.await<Any> { done -> host.account.initialize(host.activity) { done(it) } }
        host.account.trackingEvent("PURCHASE", mapOf("value" to 4.99, "currency" to "USD"))

        // The event PURCHASE arrives with type Purchase, and its value 4.99 becomes the string
        // "4.99" under itemunitprice.
        assertTrue(host.waitUntil(5) { host.server.nxLogs.any { it.optString("type") == "Purchase" } })
        val purchase = host.server.nxLogs.first { it.optString("type") == "Purchase" }.getJSONObject("Purchase")
        assertEquals("4.99", purchase.getString("itemunitprice"))
    }

    @Test
    fun eventKeysAreMappedPerProvider() {
        // These are seeded before initialize so that the event keys fetched afterwards include
        // them.
        host.server.eventKeys.marketingTools["3001"] = listOf("firebase", "nxlog")
        host.server.eventKeys.eventKeys["3001"] = mutableMapOf("LevelUp" to mapOf("fAKey" to "level_up", "nxLogKey" to "LevelUpNX"))
        host.await<Any> { done -> host.account.initialize(host.activity) { done(it) } }
        val response = runBlocking { NXPEventKeys().getEventKeys() }.getOrThrow()!!
        // The loader must hold the response before getEventKey or a provider's trackingEvent can
        // map names.
        NUIEventKeysKeyLoader.setEventKeys(response)

        // Firebase Analytics needs the libraries' resources under Robolectric: only its key is checked here.
        val providers = NUIEventKeysProviders.getProviders(response.result?.marketingTool)!!
        // The providers come back in the order of the marketing tool list: firebase, then nxlog.
        assertEquals(listOf(NUIEventKeysFirebaseAnalytics, NUIEventKeysNXLog), providers)
        NUIEventKeysNXLog.trackingEvent(host.activity.applicationContext, "LevelUp", mapOf("level" to 3))
        // Unmapped has no key, so nothing from this event should reach nxLogs.
        NUIEventKeysNXLog.trackingEvent(host.activity.applicationContext, "Unmapped", emptyMap())

        assertEquals("level_up", NUIEventKeysKeyLoader.getEventKey("LevelUp", "fAKey"))
        // LevelUp is sent under its nxLogKey, LevelUpNX.
        assertTrue(host.waitUntil(5) { host.server.nxLogs.any { it.toString().contains("LevelUpNX") } })
        assertTrue(host.server.nxLogs.none { it.toString().contains("Unmapped") })
    }
}
