/*
 * Exercises the SDK's request managers against the fake server that ExampleHost runs; each test
 * gets its own host, closed afterwards. signIn has the server issue a token and stores it as the
 * current session, so later requests carry it. The server's received list then shows what each
 * request sent. The tests check a request's headers and body, how error replies become NXPError
 * codes, and that an expired token is refreshed once.
 */
package com.callalin.core_ktx.core.networking

import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.request.NXPGtableRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.response.NXPGtableResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiErrorCode
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.screenshot.request.NXPScreenshotPrepareRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.screenshot.response.NXPScreenshotPrepareResponse
import example.ExampleHost
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NXPNetworkManagerTest {
    private lateinit var host: ExampleHost
    private val server get() = host.server

    @Before
    fun setUp() {
        host = ExampleHost()
    }

    @After
    fun tearDown() = host.close()

    /**
     * The server issues the token itself, so it accepts that token until expireToken is called.
     */
    private fun signIn(npsn: String): String =
        server.issueToken(npsn).also { NXToySessionManager.getInstance().onUpdateUser(NXToySession(npsn, it, 1)) }

    @Test
    fun requestCarriesGameHeadersTokenAndJsonBody() = runBlocking {
        val token = signIn("1001")

        val response = NXPSdkApiRequestManager().execute(
            NXPScreenshotPrepareRequest("3001", "image/png"), NXPScreenshotPrepareResponse::class.java
        ).getOrThrow()

        // getEventKeys and plex calls are sent alongside the request under test; they are filtered
        // out so that single sees exactly one request.
        val sent = server.received.single { it.path != "/toy/sdk/getEventKeys" && it.path != "/plex" }
        assertEquals("POST /user-meta/screenshots/sdk/prepare", "${sent.method} ${sent.path}")
        assertEquals(token, sent.headers["auth-token"])
        assertEquals("3001", sent.headers["gid"])
        assertEquals("1001", sent.headers["guid"])
        assertEquals("image/png", sent.json.getString("media_type"))
        assertEquals("1001", response.result.userId)
    }

    @Test
    fun serverErrorBodyAndBareHttpStatusMapToTheCodesErrors() = runBlocking {
        // This token was never issued, so the server refuses the call.
        NXToySessionManager.getInstance().onUpdateUser(NXToySession("1002", "not-issued", 1))

        val refused = NXPSdkApiRequestManager().execute(
            NXPScreenshotPrepareRequest("3001", "image/png"), NXPScreenshotPrepareResponse::class.java
        ).exceptionOrNull() as NXPError
        assertEquals(NXPSdkApiErrorCode.UnauthorizedAuthToken.code, refused.errorCode)

        val notFound = NXPInfaceRequestManager().execute(NXPGtableRequest("3001"), NXPGtableResponse::class.java)
            .exceptionOrNull() as NXPError
        // This reply has no error body, only a bare status, and it maps to UNKNOWN_ERROR.
        assertEquals(NXPErrorCode.UNKNOWN_ERROR.code, notFound.errorCode)
    }

    @OptIn(DelicateCoroutinesApi::class)
    @Test
    fun anExpiredTokenIsRefreshedOnceAndTheRetriedCallEnds() {
        server.expireToken(signIn("1003"))

        // The call runs on Dispatchers.IO so the test thread stays free to turn the main looper.
        val call = GlobalScope.async(Dispatchers.IO) {
            NXPSdkApiRequestManager().execute(NXPScreenshotPrepareRequest("3001", "image/png"), NXPScreenshotPrepareResponse::class.java)
        }
        // the refresh runs on the main looper, which waitUntil turns
        assertTrue(host.waitUntil { call.isCompleted })
        // Exactly one token request is expected: a retry loop would show more, and a missing
        // refresh would show none.
        assertEquals(1, server.received.count { it.path == "/auth/token" })
    }
}
