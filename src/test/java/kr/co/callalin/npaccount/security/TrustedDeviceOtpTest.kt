/*
 * Robolectric tests exercise the trusted-device and OTP flows through ExampleSecurity, which signs
 * in, reads the device status, opens settings actions and moves the settings web page by URL.
 * Every test starts from an initialized account. Results are NPStringResult values whose string is
 * the device status, unpacked by status(). The server's trustedDevices map, keyed by the user's
 * npsn, is edited directly to add other devices before the status is read.
 */
package kr.co.callalin.npaccount.security

import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.ui.security.device.internal.TrustedDeviceError
import example.ExampleHost
import example.ExampleSecurity
import kr.co.callalin.npaccount.result.NPStringResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.SecurityStandIn

@RunWith(RobolectricTestRunner::class)
class TrustedDeviceOtpTest {
    private lateinit var host: ExampleHost
    private lateinit var security: ExampleSecurity

    @Before
    fun setUp() {
        host = ExampleHost()
        security = ExampleSecurity(host) { _, _ -> }
        // Initializing first loads the service settings for every test, and the test that changes
        // those settings initializes again.
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
    }

    @After
    fun tearDown() = host.close()

    /**
     * Casts to NPStringResult, so a null or a result of another class fails the cast and with it
     * the test.
     */
    private fun NXToyResult?.status() = (this as NPStringResult).result.value

    @Test
    fun theSettingsPageRegistersAndRemovesThisDevice() {
        security.signIn()

        assertEquals("NOT_REGISTERED_ANY_DEVICE", security.status().status())
        assertEquals("REGISTERED", security.settings("register").status())
        assertEquals("REGISTERED", security.status().status())
        assertEquals("NOT_REGISTERED_ANY_DEVICE", security.settings("remove").status())
    }

    @Test
    fun aSettingsPageOpenedFromTheLastOnesAnswerClosesOnItsOwnCloseScheme() {
        security.signIn()
        var second: NXToyResult? = null
        // The outer callback opens a second settings page as soon as the first one answers, and
        // only that second answer is kept.
        host.account.showTrustedDeviceSettings(host.activity) { host.account.showTrustedDeviceSettings(host.activity) { second = it } }
        val first = security.page()!!
        security.go(first, "safetydevice://close")
        // The second page appears asynchronously, so the test waits for a page that is not the
        // same object as the first before closing it.
        host.waitUntil { security.page().let { it != null && it !== first } }
        security.go(security.page()!!, "safetydevice://close")
        host.waitUntil { second != null }
        assertEquals("NOT_REGISTERED_ANY_DEVICE", second.status())
    }

    @Test
    fun anotherUsersDevicesLeaveRoomOrNot() {
        security.signIn()
        val npsn = host.server.auth.accounts.values.first { it.id == "player@example.com" }.npsn
        // Two devices of another user give NOT_REGISTERED_DEVICE, and a third gives
        // CAN_NOT_REGISTER_ANYMORE.
        host.server.security.trustedDevices[npsn] = mutableListOf("other-1", "other-2")

        assertEquals("NOT_REGISTERED_DEVICE", security.status().status())
        host.server.security.trustedDevices.getValue(npsn).add("other-3")
        assertEquals("CAN_NOT_REGISTER_ANYMORE", security.status().status())
    }

    @Test
    fun theStatusNeedsAMainProvidersSignIn() {
        // Clearing the session user makes status fail with NEED_TO_LOGIN, and after the login with
        // type 6 below it fails with GUEST_UNSUPPORTED instead.
        NXToySessionManager.getInstance().onUpdateUser(null)
        assertEquals(TrustedDeviceError.NEED_TO_LOGIN.code, security.status()!!.errorCode)
        host.await<NXToyResult> { done -> host.account.login(host.activity, 6) { done(it) } }

        assertEquals(TrustedDeviceError.GUEST_UNSUPPORTED.code, security.status()!!.errorCode)
    }

    @Test
    fun theOtpCheckPassesOnTheAccountsCodeOnly() {
        assertEquals(0, security.authenticateOtp("123456", "123456")!!.errorCode)
        assertEquals(SecurityStandIn.WRONG_OTP_CODE, security.authenticateOtp("123456", "654321")!!.errorCode)
    }

    @Test
    fun anAccountWithoutOtpPassesWithoutThePage() {
        // Adds the OTP flag to service 3001's settings and initializes again, so the account works
        // from the changed settings.
        host.server.services["3001"] = host.server.services.getValue("3001") + ("useNexonOTP" to true)
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
        security.signIn()

        assertEquals(0, host.await<NXToyResult> { done -> host.account.authenticateOtp(host.activity) { done(it) } }!!.errorCode)
        // No NUIWebDialog fragment is present, so the check answered without opening its page.
        assertNull(host.activity.fragmentManager.findFragmentByTag("NUIWebDialog"))
    }
}
