/*
 * Tests the Bolt request manager's renewal path. With a token the server has expired, the call
 * still gets its answer after one createNPToken call and a retry of the same request.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt

import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuth
import com.callalin.core_ktx.core.networking.rpcs.operate.request.NXPExistBatchNoticeRequest
import com.callalin.core_ktx.core.networking.rpcs.operate.response.NXPExistBatchNoticeResponse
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
class NXPBoltRequestManagerTest {
    private lateinit var host: ExampleHost
    private val server get() = host.server

    @Before
    fun setUp() {
        host = ExampleHost()
    }

    @After
    fun tearDown() = host.close()

    @Test
    fun expiredTokenIsRenewedAndTheRequestRetriedWithTheNewOne() = runBlocking {
        val token = server.issueToken("1001")
        NXToySessionManager.getInstance().onUpdateUser(NXToySession("1001", token, 1))
        server.expireToken(token)
        // Registers community 7 so the server answers that a batch notice exists for it.
        server.batchNoticeCommunities.add(7L)

        val response = NXPBoltRequestManager().execute(
            NXPExistBatchNoticeRequest(NXToySessionManager.getInstance().authRequestCredential, NXPAuth.requestConfiguration, 7L),
            NXPExistBatchNoticeResponse::class.java
        ).getOrThrow()

        // Error code 0 can only come from the retried call, because the first call fails on the
        // expired token.
        assertEquals(0, response.errorCode)
        assertTrue(response.result.isExist)
        // The order is what's checked: the first call fails, createNPToken runs, and then the same
        // request is sent again. Event-key and plex calls are filtered out.
        assertEquals(
            listOf("/toy/sdk/isExistBatchNotice", "/toy/sdk/createNPToken", "/toy/sdk/isExistBatchNotice"),
            server.received.map { it.path }.filter { it != "/toy/sdk/getEventKeys" && it != "/plex" }
        )
    }
}
