/*
 * Tests sign-in and sign-out through SignedOutTest: guest, NXCom with its hashed password and its
 * refusals, PlayNow with its code dialog, and logout. restart nulls the private static instance
 * field of NXToySessionManager by reflection, so the next getInstance builds a new manager from
 * what was saved.
 */
package kr.co.callalin.npaccount.auth

import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.auth.providers.nexon.NXPNexonAuthCredential
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import standin.AuthStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import android.widget.Button
import android.widget.TextView
import com.callalin.platform.ui.R
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult

class NPAccountSignInTest : SignedOutTest() {
    /** A new process: the session is made again from what was saved. */
    private fun restart() =
        NXToySessionManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

    @Test
    fun guestLoginSignsInTheDevicesGuestAccountWhichTheServerThenKnows() {
        val login = auth.login("Guest") as ToyLoginResult
        assertEquals(0, login.errorCode)
        assertEquals(NXToyLoginType.LoginTypeGuest.value, host.account.getLoginType())

        restart()
        val user = auth.getUserInfo() as NXToyUserInfoResult
        // After restart getUserInfo still gives the same guid, so the guest session was saved and
        // reloaded.
        assertEquals(login.result.guid, user.result.guid)
        // The same device signs in to the same guest account again.
        assertEquals(login.result.guid, (auth.login("Guest") as ToyLoginResult).result.guid)
    }

    @Test
    fun nexonAccountSignsInWithTheHmacOfItsPasswordAndAWrongPasswordOrABanIsRefused() {
        val login = auth.nxLogin("player@example.com", "secret1")!!
        assertEquals(0, login.errorCode)
        val sent = host.server.received.last { it.path == "/sdk/signIn.nx" }.json
        assertEquals(NXCrypto.encodeHmacSha256ToHexString(NXPNexonAuthCredential.ENCRYPT_KEY, "secret1"), sent.getString("password"))
        assertEquals("player@example.com", (auth.getUserInfo() as NXToyUserInfoResult).result.email)
        val account = host.server.auth.accounts.getValue("${AuthStandIn.NXCOM}:player@example.com")
        val session = NXToySessionManager.getInstance().session
        // The session's npaCode and umKey must equal the server account's, compared as a pair.
        assertEquals(listOf(account.npaCode, account.umKey), listOf(session.npaCode, session.umKey))

        // Signs out locally so each refused attempt below starts with no session.
        NXToySessionManager.getInstance().onUpdateUser(null)
        assertEquals(AuthErrorCode.InvalidAuth.value, auth.nxLogin("player@example.com", "wrong")!!.errorCode)
        // An empty id is refused with InvalidAuth as well.
        assertEquals(AuthErrorCode.InvalidAuth.value, auth.nxLogin("", "secret1")!!.errorCode)
        assertEquals(AuthErrorCode.AuthBannedUser.value, auth.nxLogin("banned@example.com", "secret1")!!.errorCode)
        assertNull(NXToySessionManager.getInstance().validSession)

        // An id that is no e-mail sends its password as it is.
        host.server.auth.addAccount(AuthStandIn.NXCOM, "gamer01", "pw")
        // The account is added with the plain pw, and that pw signs in with errorCode 0.
        assertEquals(0, auth.nxLogin("gamer01", "pw")!!.errorCode)
    }

    @Test
    fun playNowSignsInWithTheDevicesCredentialWhoseCodeItShows() {
        val login = auth.login("PlayNow") as ToyLoginResult
        assertEquals(0, login.errorCode)
        assertEquals(NXToyLoginType.LoginTypePlayNow.value, host.account.getLoginType())
        // The id sent with the sign-in is the code the dialog must show.
        val sent = host.server.received.last { it.path == "/sdk/signIn.nx" }.json.getString("id")

        var closed: NXToyCloseResult? = null
        host.account.showPlayNowCode(host.activity) { closed = it }
        host.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(sent, dialog.findViewById<TextView>(R.id.tvMessage)!!.text.toString())
        dialog.findViewById<Button>(R.id.btnPositive)!!.performClick()
        host.waitUntil { closed != null }
        // Pressing the positive button closes the dialog, and the callback gets screenName
        // PlayNowCode.
        assertEquals("PlayNowCode", closed!!.screenName)
    }

    @Test
    fun logoutSignsOutOnTheServerAndHere() {
        val login = auth.nxLogin("player@example.com", "secret1") as ToyLoginResult
        assertEquals(0, auth.logout()!!.errorCode)

        assertNull(NXToySessionManager.getInstance().validSession)
        // npsnOf gives null for the signed-out token, so the server no longer maps it to an
        // account.
        assertNull(host.server.npsnOf(login.result.npToken))
        assertEquals(NXToyLoginType.LoginTypeNotLogined.value, host.account.getLoginType())
    }
}
