/*
 * Robolectric tests of the account jobs that follow a sign-in: guest backup codes and restore,
 * deletion and recovery, leaving the service, the password-reset page, identity, human and
 * real-name checks, and canDeleteAccount. Each test starts signed out after initialize, signs in
 * through ExampleAuth, and runs a job through ExampleAccount or host.account. It checks both the
 * result code and the records on host.server.account. Asynchronous calls go through host.await,
 * which hands back what the callback passed to done.
 */
package kr.co.callalin.npaccount.auth

import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import example.ExampleAccount
import example.ExampleAuth
import example.ExampleHost
import kr.co.callalin.npaccount.auth.result.NXToyRestoreGuestDataResult
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import kr.co.callalin.npaccount.result.NPStringResult
import standin.AccountStandIn
import standin.AuthStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The account jobs after sign-in, with the human and real-name checks and the guest data
 * restore dialog, through NPAccount against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class NPAccountAccountTest {
    private lateinit var host: ExampleHost
    private lateinit var auth: ExampleAuth
    private lateinit var example: ExampleAccount

    @Before
    fun setUp() {
        host = ExampleHost()
        auth = ExampleAuth(host) { _, _ -> }
        example = ExampleAccount(host) { _, _ -> }
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
        // Clears the session initialize may have restored, so each test signs in itself.
        NXToySessionManager.getInstance().onUpdateUser(null)
    }

    @After
    fun tearDown() = host.close()

    @Test
    fun guestBackupCodeRestoresTheGuestOnANewDeviceOnce() {
        val first = (auth.login("Guest") as ToyLoginResult).result.guid
        // With issued, the restore gives back the first guest's guid, and getUserInfo agrees, so
        // the session is now that guest.
        val restored = example.guestData("issued") as NXToyRestoreGuestDataResult
        assertEquals(first, restored.result.guid)
        assertEquals(first, (auth.getUserInfo() as NXToyUserInfoResult).result.guid)
        // This device's guest id now signs in to the restored guest, and the code is used up.
        assertEquals(first, (auth.login("Guest") as ToyLoginResult).result.guid)
        // The used code is gone from backupCodes, so a code restores once.
        assertTrue(host.server.account.backupCodes.isEmpty())
    }

    @Test
    fun anEmptyOrUnknownBackupCodeIsRefusedAndTheNewGuestStaysSignedIn() {
        // Both the empty and the unknown code must give INVALID_AUTH, and the guest made for the
        // attempt stays signed in.
        for (code in listOf("empty", "NOSUCHCODE")) {
            val result = example.guestData(code)!!
            assertEquals(AuthStandIn.INVALID_AUTH, result.errorCode)
            val newGuest = (auth.getUserInfo() as NXToyUserInfoResult).result.guid
            // The signed-in guest must be the guest account with the highest npsn, compared as
            // Long so that 10 ranks above 9.
            assertEquals(host.server.auth.accounts.values.filter { it.loginType == AuthStandIn.GUEST }.maxOf { it.npsn.toLong() }.toString(), newGuest)
        }
    }

    @Test
    fun onlyAGuestGetsABackupCode() {
        auth.nxLogin("player@example.com", "secret1")
        val result = host.await<NXToyResult> { done -> host.account.getGuestBackupCode { done(it) } }!!
        assertEquals(AccountStandIn.UNSUPPORTED, result.errorCode)
    }

    @Test
    fun deleteAccountConfirmedOnTheDeletionPageSignsOutAndTheAccountCanBeRecovered() {
        auth.nxLogin("player@example.com", "secret1")
        val npsn = NXToySessionManager.getInstance().session.userId
        // A confirmed deletion puts the npsn into deleted and leaves the device not logged in.
        assertEquals(0, example.deleteAccount(true)!!.errorCode)
        assertTrue(npsn in host.server.account.deleted)
        assertEquals(NXToyLoginType.LoginTypeNotLogined.value, host.account.getLoginType())
        auth.nxLogin("player@example.com", "secret1")
        // Signing in again and calling recoverUser takes the npsn back out of deleted.
        assertEquals(0, host.await<NXToyResult> { done -> host.account.recoverUser(host.activity) { done(it) } }!!.errorCode)
        assertFalse(npsn in host.server.account.deleted)
    }

    @Test
    fun deleteAccountIsRefusedWhereCanDeleteAccountSaysNoAndForAGuest() {
        auth.nxLogin("player@example.com", "secret1")
        // Without confirming, the call is refused with NexonAccountWithdrawalNotSupported,
        // canDeleteAccount agrees, and the account stays signed in.
        assertEquals(AuthErrorCode.NexonAccountWithdrawalNotSupported.value, example.deleteAccount(false)!!.errorCode)
        assertFalse(host.account.canDeleteAccount())
        assertEquals(NXToyLoginType.LoginTypeNXCom.value, host.account.getLoginType())
        auth.login("Guest")
        // A guest is refused even when confirming, and deleted stays empty across both attempts.
        assertEquals(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, example.deleteAccount(true)!!.errorCode)
        assertTrue(host.server.account.deleted.isEmpty())
    }

    @Test
    fun recoveryOfAnAccountThatIsNotBeingDeletedIsRefused() {
        auth.nxLogin("player@example.com", "secret1")
        val result = host.await<NXToyResult> { done -> host.account.recoverUser(host.activity) { done(it) } }!!
        // Recovering an account that is not in deleted answers NO_ACTION_REQUIRED.
        assertEquals(AccountStandIn.NO_ACTION_REQUIRED, result.errorCode)
    }

    @Test
    fun unregisterServiceSignsTheAccountOutAndItsNextSignInAsksForTheTermsAgain() {
        auth.nxLogin("player@example.com", "secret1")
        assertEquals(0, host.await<NXToyResult> { done -> host.account.unregisterService { done(it) } }!!.errorCode)
        assertEquals(NXToyLoginType.LoginTypeNotLogined.value, host.account.getLoginType())
        host.termsAnswer = false
        // With termsAnswer false the sign-in ends in UserCancel, which shows that the terms were
        // asked again after unregisterService.
        assertEquals(AuthErrorCode.UserCancel.value, auth.nxLogin("player@example.com", "secret1")!!.errorCode)
    }

    @Test
    fun resetPasswordPageFindsTheNexonAccountAndTellsTheListenerWhenItCloses() {
        assertTrue(example.accountPage("resetPassword", "id", "player@example.com"))
        // The reset request reaches the server once, with the id typed in.
        assertEquals(listOf("player@example.com"), host.server.account.passwordResets)
        // the page closes once it succeeds
        assertTrue(host.waitUntil(2) { host.activity.fragmentManager.findFragmentByTag("NPNXComSearchIDPWDialog") == null })
    }

    /** [verify] gives the key of the signed-in user's identity, and is refused to a guest. */
    private fun assertVerifiesTheSignedInUserAndRefusesAGuest(verify: () -> NXToyResult?) {
        auth.nxLogin("player@example.com", "secret1")
        // The NPStringResult value is a key that identityKeys maps to the signed-in userId.
        val key = (verify() as NPStringResult).result.value
        assertEquals(NXToySessionManager.getInstance().session.userId, host.server.account.identityKeys[key])
        auth.login("Guest")
        // After the switch to a guest the same call is refused with
        // NotUsedGuestUserOrNotLoggedInUser.
        assertEquals(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, verify()!!.errorCode)
    }

    @Test
    fun verifyParentalIdentityGivesTheKeyOfTheSignedInUsersParentAndIsRefusedToAGuest() =
        assertVerifiesTheSignedInUserAndRefusesAGuest { example.verifyParentalIdentity() }

    @Test
    fun canDeleteAccountNeedsAMainProviderAccountAndTheServicesPermissionForItsEnvironment() {
        auth.login("Guest")
        // A guest gets false.
        assertFalse(host.account.canDeleteAccount())
        // The example service is KRPC and allows deleting global accounts only.
        auth.nxLogin("player@example.com", "secret1")
        assertFalse(host.account.canDeleteAccount())
        host.server.services["3001"] = host.server.services.getValue("3001") + ("canDeleteKRPCAccount" to true)
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
        assertTrue(host.account.canDeleteAccount())
    }

    @Test
    fun verifyHumanGivesTheTokenOfTheCheckPassed() {
        val token = (example.verifyHuman() as NPStringResult).result.value
        // The returned token must be one of those host.server.account.humanTokens holds.
        assertTrue(token in host.server.account.humanTokens)
    }

    @Test
    fun verifyRealNameGivesTheKeyOfTheSignedInHolderAndIsRefusedToAGuest() =
        assertVerifiesTheSignedInUserAndRefusesAGuest { example.verifyRealNameForNexonMembership() }

    @Test
    fun showDataRestoreRestoresTheGuestOfTheCodeTypedIn() {
        val first = (auth.login("Guest") as ToyLoginResult).result.guid
        // The code is typed into the restore dialog; with issued it restores the first guest, as
        // guestData does.
        val restored = example.showDataRestore("issued") as NXToyRestoreGuestDataResult
        assertEquals(first, restored.result.guid)
        assertEquals(first, (auth.getUserInfo() as NXToyUserInfoResult).result.guid)
    }

    @Test
    fun showDataRestoreRefusesAWrongCodeAndTellsACancel() {
        assertEquals(AuthStandIn.INVALID_AUTH, example.showDataRestore("NOSUCHCODE")!!.errorCode)
        // Closing the dialog with cancel gives UserCancel.
        assertEquals(AuthErrorCode.UserCancel.value, example.showDataRestore("cancel")!!.errorCode)
        // Each run issued a code, and neither was used up.
        assertEquals(2, host.server.account.backupCodes.size)
    }
}
