/*
 * Robolectric tests check that NGSM results reach the account layer only once setOptions turns
 * NGSM on. With it on, getNgsmToken answers with NXPNgsm's own token, and a detection reaches the
 * setNgsDetect listener. With it off, the token call fails as UNSUPPORTED.
 */
package kr.co.callalin.npaccount.security

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.settings.NXPOptions
import example.ExampleHost
import kr.co.callalin.npaccount.result.NPStringResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecurityTest {
    private lateinit var host: ExampleHost

    @Before
    fun setUp() {
        host = ExampleHost()
    }

    @After
    fun tearDown() = host.close()

    private fun token() = host.await<NXToyResult> { done -> host.account.getNgsmToken { done(it) } }!!

    @Test
    fun ngsmGivesItsTokenAndDetectionsOnceTheOptionsEnableIt() {
        host.account.setOptions(NXPOptions().apply { isNgsmEnabled = true })
        val detections = mutableListOf<NXToyResult>()
        host.account.setNgsDetect { detections.add(it) }

        // The listener must be called before detect returns, since detections is read right
        // afterwards with no wait.
        NXPNgsm.detect("speedhack")

        assertEquals(NXPNgsm.getToken(), (token() as NPStringResult).result.value)
        assertEquals("speedhack", (detections.single() as NPStringResult).result.value)
    }

    @Test
    fun ngsmIsUnsupportedUntilTheOptionsEnableIt() {
        host.account.setOptions(NXPOptions().apply { isNgsmEnabled = false })

        assertEquals(NXToyErrorCode.UNSUPPORTED.value, token().errorCode)
    }
}
