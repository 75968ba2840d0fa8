/*
 * Checks signing out through the account's auth in three cases. A normal sign-in is ended both in
 * the local session manager and on the server. A Play Now session is refused without any sign-out
 * request reaching the server. Cancelling the confirm dialog of the UI sign-out leaves the user
 * signed in. Each test starts from the signed-out state that SignedOutTest sets up. The server's
 * list of received requests and its token lookup show what reached it.
 */
package kr.co.callalin.npaccount.auth

import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.ui.auth.NUIAuth
import com.callalin.platform.ui.model.NUIError
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class NPAccountSignOutTest : SignedOutTest() {
    @Test
    fun signOutSignsOutOnTheServerAndHere() {
        val login = auth.nxLogin("player@example.com", "secret1") as ToyLoginResult
        // An error code of 0 means success, and the session and token are checked only after it.
        assertEquals(0, auth.signOut()!!.errorCode)

        assertNull(NXToySessionManager.getInstance().validSession)
        // The token issued at login no longer maps to a player number on the server, so the server
        // side of the session is gone too.
        assertNull(host.server.npsnOf(login.result.npToken))
    }

    @Test
    fun aPlayNowUserIsRefusedAndStaysSignedIn() {
        // The session is placed straight into the manager with the Play Now login type, so no
        // login request is made.
        NXToySessionManager.getInstance().onUpdateUser(NXToySession("1001", host.server.issueToken("1001"), NXToyLoginType.LoginTypePlayNow.value))

        assertEquals(AuthErrorCode.Unsupported.value, auth.signOut()!!.errorCode)
        assertNotNull(NXToySessionManager.getInstance().validSession)
        // Counting received requests by path shows that the refusal comes before any sign-out
        // call.
        assertEquals(0, host.server.received.count { it.path == "/sdk/signOut.nx" })
    }

    @Test
    fun theConfirmDialogsCancelKeepsTheUser() {
        auth.nxLogin("player@example.com", "secret1")
        val errors = mutableListOf<NUIError?>()
        // Passing true asks for the confirm dialog, and every error the callback is handed is
        // collected.
        NUIAuth.signOut(host.activity, true) { errors.add(it) }
        // Waits until the dialog is on screen, since the cancel below acts on the latest dialog
        // shown.
        host.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

        ShadowDialog.getLatestDialog().cancel()
        host.waitUntil { errors.isNotEmpty() }
        // single() also fails the test if the callback ran more than once.
        assertEquals(NXToyErrorCode.LOGOUT_USER_CANCELED.value, errors.single()!!.code)
        assertNotNull(NXToySessionManager.getInstance().validSession)
    }
}
