/*
 * Tests the two password dialogs for an Arena sign-in that is left pending: a reset that uses the
 * code mailed to the address, and a change that can be closed. setUp clears the signed-in user and
 * the pending authentication info, so each test decides for itself whether a pending sign-in
 * exists. NUIAuth reports into results, where null means success and an NUIError carries a failure
 * code. form() finds a dialog fragment by tag, and submit() fills both fields and presses confirm.
 */
package com.callalin.platform.ui.auth

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.auth.model.NXPPendingAuthenticationInfo
import com.callalin.platform.ui.R
import com.callalin.platform.ui.legacy.dialog.NPDialogBase
import com.callalin.platform.ui.model.NUIError
import example.ExampleAuth
import example.ExampleHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * An Arena account whose sign-in waits on its password: reset with the code mailed to it (N mode),
 * or changed from the current one (S mode).
 */
@RunWith(RobolectricTestRunner::class)
class NUIAuthArenaPasswordTest {
    private lateinit var host: ExampleHost
    private lateinit var auth: ExampleAuth
    /**
     * Each callback value is appended in order; single() in the asserts also checks that the
     * callback fired exactly once.
     */
    private val results = mutableListOf<NUIError?>()

    @Before
    fun setUp() {
        host = ExampleHost()
        auth = ExampleAuth(host) { _, _ -> }
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
        // With no user and no pending info left from before, the dialogs see only what each test
        // sets.
        NXToySessionManager.getInstance().onUpdateUser(null)
        NXToySessionManager.getInstance().pendingAuthenticationInfo = null
    }

    @After
    fun tearDown() = host.close()

    private fun form(tag: String): View {
        host.waitUntil { host.activity.fragmentManager.findFragmentByTag(tag) != null }
        // view!! needs the dialog to have built its view by the time its tag is found.
        return (host.activity.fragmentManager.findFragmentByTag(tag) as NPDialogBase).view!!
    }

    private fun View.submit(first: String, newPassword: String) {
        // In the reset dialog this first field takes the mailed code, as the test below passes it.
        requireViewById<EditText>(R.id.etArenaCurrent).setText(first)
        requireViewById<EditText>(R.id.etArenaNewPassword).setText(newPassword)
        requireViewById<View>(R.id.btnArenaPasswordConfirm).performClick()
    }

    @Test
    fun theMailedCodeResetsThePasswordAndAWrongCodeKeepsTheDialogOpen() {
        NXToySessionManager.getInstance().pendingAuthenticationInfo = NXPPendingAuthenticationInfo("arena@example.com")
        NUIAuth.showResetPasswordViewForNModeUser(host.activity) { results.add(it) }
        val form = form("NXPArenaResetPasswordDialog")
        val code = host.server.auth.mailedCodes.getValue("arena@example.com")

        // Picks "000000" unless it happens to equal the real code, in which case it picks
        // "111111", so this first attempt is always wrong.
        form.submit("000000".takeIf { it != code } ?: "111111", "newsecret")
        // A wrong code fills the error label and leaves the dialog open; the empty results show
        // the callback has not fired.
        host.waitUntil { form.requireViewById<TextView>(R.id.tvArenaPasswordError).text.isNotEmpty() }
        assertTrue(results.isEmpty())

        form.submit(code, "newsecret")
        host.waitUntil { results.isNotEmpty() }
        assertEquals(listOf<NUIError?>(null), results)
        // A form login with the new password succeeding shows that the server really changed the
        // password.
        assertEquals(0, auth.formLogin("NXArena", "arena@example.com", "newsecret")!!.errorCode)
    }

    @Test
    fun withoutAPendingSignInNothingOpensAndClosingTheChangeIsACancel() {
        NUIAuth.showResetPasswordViewForSModeUser(host.activity) { results.add(it) }
        // With no pending info, the callback fires before the call returns, with
        // PENDING_AUTH_NOT_FOUND and no dialog.
        assertEquals(NXToyErrorCode.PENDING_AUTH_NOT_FOUND.value, results.single()!!.code)

        results.clear()
        NXToySessionManager.getInstance().pendingAuthenticationInfo = NXPPendingAuthenticationInfo("arena@example.com")
        NUIAuth.showResetPasswordViewForSModeUser(host.activity) { results.add(it) }
        // Closing the change dialog is reported as the user's cancel.
        form("NXPArenaChangePasswordDialog").requireViewById<View>(R.id.btnArenaPasswordClose).performClick()
        host.waitUntil { results.isNotEmpty() }
        assertEquals(AuthErrorCode.UserCancel.value, results.single()!!.code)
        // The cancel leaves the stored password non-empty.
        assertNotEquals("", host.server.auth.accounts.getValue("10:arena@example.com").password)
    }
}
