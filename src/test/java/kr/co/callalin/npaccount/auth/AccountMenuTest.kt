/*
 * Tests the account menu through ExampleAccountMenu, whose printed values are gathered in printed,
 * and a primary-platform change reaching its observer. Each test initializes the SDK on its own
 * host, and the next steps depend on that.
 */
package kr.co.callalin.npaccount.auth

import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.auth.NXPAuth
import com.callalin.platform.auth.playnow.NXPLocalCredential
import com.callalin.platform.ui.auth.ial.interfaces.NUIPrimaryPlatformChangeObserver
import example.ExampleAccountMenu
import example.ExampleAuth
import example.ExampleHost
import kotlinx.coroutines.runBlocking
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountMenuTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own host, which tearDown
     * closes.
     */
    private val host = ExampleHost()
    private val printed = mutableListOf<String>()

    @After
    fun tearDown() = host.close()

    @Test
    fun theMenuOffersTheConfiguredTypesAndTheChosenOneSignsInInPlaceOfTheUser() {
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
        // The account signed in before the menu is opened; its guid is compared with the one the
        // menu's sign-in returns.
        val nexon = ExampleAuth(host) { _, _ -> }.nxLogin("player@example.com", "secret1") as ToyLoginResult
        val changed = ExampleAccountMenu(host) { _, value -> printed.add("$value") }.showAccountMenu("Guest") as ToyLoginResult

        // the signed-in user's type comes first
        assertEquals("items: Sign in with Nexon ID, Play as a guest", printed.first { it.startsWith("items:") })
        assertEquals(0, changed.errorCode)
        // A different guid and the guest login type show that the chosen type signed in a new user
        // in place of the first.
        assertNotEquals(nexon.result.guid, changed.result.guid)
        assertEquals(NXToyLoginType.LoginTypeGuest.value, host.account.getLoginType())
        assertEquals("account: Signed in with Nexon ID (pl****@example.com)", printed.first { it.startsWith("account:") })
    }

    @Test
    fun thePlayNowMenuTellsThePlayNowUserAndItsChangeDeletesTheDevicesCredential() {
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
        // After this run, the menu reports a user playing without an account, the login type is
        // guest, and the device's saved credential is gone.
        ExampleAccountMenu(host) { _, value -> printed.add("$value") }.run("showAccountMenu", listOf("Guest", "PlayNow"))

        assertEquals("account: Playing without an account", printed.first { it.startsWith("account:") })
        assertEquals(NXToyLoginType.LoginTypeGuest.value, host.account.getLoginType())
        // a later play-now sign-in is a new play-now user
        assertNull(NXPLocalCredential.load(host.activity))
    }

    @Test
    fun aChangedPrimaryPlatformIsToldToTheMenusObserver() = runBlocking {
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
        ExampleAuth(host) { _, _ -> }.nxLogin("player@example.com", "secret1")
        var changedTo: String? = null
        val observer = NUIPrimaryPlatformChangeObserver { changedTo = it }
        NXPLoginViewDelegateImpl().addPrimaryPlatformChangeObserver(observer)

        // getOrThrow fails the test if the update fails; the observer must receive the guest
        // type's value as a string.
        NXPAuth.updatePrimaryPlatform("pp-token", "${NXToyLoginType.LoginTypeGuest.value}", "guest-1").getOrThrow()
        // The observer is removed right after the update, and the assertion then reads what it
        // received.
        NXPLoginViewDelegateImpl().removePrimaryPlatformChangeObserver(observer)

        assertEquals("${NXToyLoginType.LoginTypeGuest.value}", changedTo)
    }
}
