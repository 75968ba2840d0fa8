/*
 * Initializes the account through ExampleHost, writes an error log, and waits for it to reach the
 * server's plex log list. It then checks that the record's userAgent starts with the package name
 * followed by a slash.
 */
package com.callalin.platform.ui

import com.callalin.core_ktx.core.log.ToyLog
import example.ExampleHost
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameScaleSDKInitializerTest {
    private lateinit var host: ExampleHost

    @Before
    fun setUp() {
        host = ExampleHost()
    }

    @After
    fun tearDown() = host.close()

    @Test
    fun plexLogsCarryTheUserAgentMadeAtTheApplicationsStart() {
        // Logging waits until initialize has finished, so the user agent exists when the log is
        // sent.
        host.await<Any> { done -> host.account.initialize(host.activity) { done(it) } }
        ToyLog.e("user agent check")

        // Delivery isn't immediate, so the check waits up to the limit of 5 before it fails.
        assertTrue(host.waitUntil(5) { host.server.plexLogs.any { it.toString().contains("user agent check") } })
        val userAgent = host.server.plexLogs.first { it.toString().contains("user agent check") }.getString("userAgent")
        assertTrue(userAgent, userAgent.startsWith("${host.activity.packageName}/"))
    }
}
