package kr.co.callalin.npaccount.auth

import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import example.ExampleAccount
import example.ExampleAuth
import example.ExampleHost
import kr.co.callalin.npaccount.auth.result.NXToyRestoreGuestDataResult
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import kr.co.callalin.npaccount.result.NPStringResult
import standin.AuthStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The human and real-name checks (J9) and the guest data restore dialog (J10) through NPAccount
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class NPAccountIdentityAndGuestRestoreTest {
    private lateinit var host: ExampleHost
    private lateinit var auth: ExampleAuth
    private lateinit var example: ExampleAccount

    @Before
    fun setUp() {
        host = ExampleHost()
        auth = ExampleAuth(host) { _, _ -> }
        example = ExampleAccount(host) { _, _ -> }
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
        NXToySessionManager.getInstance().onUpdateUser(null)
    }

    @After
    fun tearDown() = host.close()

    @Test
    fun verifyHumanGivesTheTokenOfTheCheckPassed() {
        val token = (example.verifyHuman() as NPStringResult).result.value
        assertTrue(token in host.server.account.humanTokens)
    }

    @Test
    fun verifyRealNameGivesTheKeyOfTheSignedInHolderAndIsRefusedToAGuest() {
        auth.nxLogin("player@example.com", "secret1")
        val key = (example.verifyRealNameForNexonMembership() as NPStringResult).result.value
        assertEquals(NXToySessionManager.getInstance().session.userId, host.server.account.identityKeys[key])
        auth.login("Guest")
        assertEquals(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, example.verifyRealNameForNexonMembership()!!.errorCode)
    }

    @Test
    fun showDataRestoreRestoresTheGuestOfTheCodeTypedIn() {
        val first = (auth.login("Guest") as ToyLoginResult).result.guid
        val restored = example.showDataRestore("issued") as NXToyRestoreGuestDataResult
        assertEquals(first, restored.result.guid)
        assertEquals(first, (auth.getUserInfo() as NXToyUserInfoResult).result.guid)
    }

    @Test
    fun showDataRestoreRefusesAWrongCodeAndTellsACancel() {
        assertEquals(AuthStandIn.INVALID_AUTH, example.showDataRestore("NOSUCHCODE")!!.errorCode)
        assertEquals(AuthErrorCode.UserCancel.value, example.showDataRestore("cancel")!!.errorCode)
        // Each run issued a code, and neither was used up.
        assertEquals(2, host.server.account.backupCodes.size)
    }
}
