package com.callalin.core_ktx.core.networking

import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.android.NXPApplicationManager
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.request.NXPGtableRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.response.NXPGtableResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiErrorCode
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.screenshot.request.NXPScreenshotPrepareRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.screenshot.response.NXPScreenshotPrepareResponse
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.PlatformStandInServer
import standin.StandInConfig

@RunWith(RobolectricTestRunner::class)
class NXPNetworkManagerTest {
    private lateinit var server: PlatformStandInServer

    @Before
    fun setUp() {
        server = PlatformStandInServer()
        NXPApplicationManager.onCreate(RuntimeEnvironment.getApplication())
        NXPApplicationConfigManager.getInstance().setApplicationConfig(StandInConfig(server.url))
    }

    @After
    fun tearDown() = server.close()

    private fun signIn(npsn: String): String =
        server.issueToken(npsn).also { NXToySessionManager.getInstance().onUpdateUser(NXToySession(npsn, it, 1)) }

    @Test
    fun requestCarriesGameHeadersTokenAndJsonBody() = runBlocking {
        val token = signIn("1001")

        val response = NXPSdkApiRequestManager().execute(
            NXPScreenshotPrepareRequest("3001", "image/png"), NXPScreenshotPrepareResponse::class.java
        ).getOrThrow()

        val sent = server.received.single()
        assertEquals("POST /user-meta/screenshots/sdk/prepare", "${sent.method} ${sent.path}")
        assertEquals(token, sent.headers["auth-token"])
        assertEquals("3001", sent.headers["gid"])
        assertEquals("1001", sent.headers["guid"])
        assertEquals("image/png", sent.json.getString("media_type"))
        assertEquals("1001", response.result.userId)
    }

    @Test
    fun serverErrorBodyAndBareHttpStatusMapToTheCodesErrors() = runBlocking {
        NXToySessionManager.getInstance().onUpdateUser(NXToySession("1002", "not-issued", 1))

        val refused = NXPSdkApiRequestManager().execute(
            NXPScreenshotPrepareRequest("3001", "image/png"), NXPScreenshotPrepareResponse::class.java
        ).exceptionOrNull() as NXPError
        assertEquals(NXPSdkApiErrorCode.UnauthorizedAuthToken.code, refused.errorCode)

        val notFound = NXPInfaceRequestManager().execute(NXPGtableRequest("3001"), NXPGtableResponse::class.java)
            .exceptionOrNull() as NXPError
        assertEquals(NXPErrorCode.UNKNOWN_ERROR.code, notFound.errorCode)
    }
}
