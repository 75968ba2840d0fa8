/*
 * Robolectric tests of the in-app account list driven through ExampleInAppAccount: switching to a
 * kept account, renaming it, removing the other, refusing to remove the signed-in one, and a
 * switch that needs an OTP code. signInBoth is the shared setup: it initializes, clears the cache
 * and signs a and then b in, which leaves b current.
 */
package kr.co.callalin.npaccount.auth

import com.callalin.core.auth.inappaccount.NXPInAppAccount
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import example.ExampleHost
import example.ExampleInAppAccount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InAppAccountTest {
    private lateinit var host: ExampleHost
    private lateinit var example: ExampleInAppAccount

    @Before
    fun setUp() {
        host = ExampleHost()
        // A test before may have put a new session manager in place: the cache observes this one.
        NXPInAppAccount::class.java.getDeclaredField("toySessionObserver").apply { isAccessible = true }.set(null, null)
        example = ExampleInAppAccount(host) { _, _ -> }
    }

    @After
    fun tearDown() = host.close()

    private fun signInBoth(otpCode: String? = null) {
        // The useNexonOTP flag is merged into service 3001 before initialize runs, not after.
        if (otpCode != null) host.server.services["3001"] = host.server.services.getValue("3001") + ("useNexonOTP" to true)
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
        NXPInAppAccount.removeAllCachedAccount()
        example.signIn("a@example.com")
        example.signIn("b@example.com")
        // The code is stored under a's npsn after both sign-ins, so only the switch back to a asks
        // for it.
        otpCode?.let { code -> host.server.security.otpCodes[host.server.auth.accounts.values.first { it.id == "a@example.com" }.npsn] = code }
    }

    /**
     * Finds the server account whose npsn matches the valid session's userId; with no session
     * nothing matches and first throws.
     */
    private fun currentId() = host.server.auth.accounts.values.first { it.npsn == NXToySessionManager.getInstance().validSession?.userId }.id

    @Test
    fun theListSwitchesToAKeptAccountWhichIsRenamedAndTheOtherRemoved() {
        signInBoth()
        // Each entry reads as id and display name, latest first; null means no name has been set.
        assertEquals(listOf("b@example.com null", "a@example.com null"), example.names())

        assertEquals(0, example.switchTo("a@example.com", "")!!.errorCode)
        assertEquals("a@example.com", currentId())
        // The name is given with spaces around it and comes back as Main in the list below,
        // trimmed.
        assertEquals(true, host.account.setInAppAccountDisplayName("  Main "))
        assertEquals(true, example.remove("b@example.com"))
        assertEquals(listOf("a@example.com Main"), example.names())
    }

    @Test
    fun theSignedInAccountIsNotRemovedFromTheList() {
        signInBoth()
        // b is the signed-in account, so remove answers false and both entries stay.
        assertFalse(example.remove("b@example.com"))
        assertEquals(listOf("b@example.com null", "a@example.com null"), example.names())
    }

    @Test
    fun anAccountThatRequiresOtpIsSwitchedToOnlyWithItsCode() {
        signInBoth(otpCode = "123456")
        // a wrong code: the list shows the server's error and stays open
        assertNull(example.switchTo("a@example.com", "000000"))
        // After the wrong code the switch gives no result and the current account is still b.
        assertEquals("b@example.com", currentId())

        assertEquals(0, example.switchTo("a@example.com", "123456")!!.errorCode)
        assertEquals("a@example.com", currentId())
    }
}
