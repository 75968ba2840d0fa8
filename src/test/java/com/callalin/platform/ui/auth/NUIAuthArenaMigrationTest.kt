package com.callalin.platform.ui.auth

import android.app.Fragment
import android.view.View
import android.widget.EditText
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUICommonInputTextView
import example.ExampleHost
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import standin.AuthStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * An account moved to a new Arena account: the notice, the sign-up, the e-mail's code, the link.
 */
@RunWith(RobolectricTestRunner::class)
class NUIAuthArenaMigrationTest {
    /**
     * Each test gets a fresh host from setUp, and tearDown closes it.
     */
    private lateinit var host: ExampleHost

    @Before
    fun setUp() {
        host = ExampleHost()
        // await blocks until initialize's callback fires, so no dialog is shown before the SDK is
        // ready.
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
    }

    @After
    fun tearDown() = host.close()

    /** the dialog's page once its [id] view is enabled */
    private fun page(id: Int): View {
        // Holds the matching page's view; it stays null while the wait keeps polling.
        var view: View? = null
        // Fragments commit asynchronously, so the container is polled until the right page is in
        // it.
        host.waitUntil {
            val dialog = host.activity.fragmentManager.findFragmentByTag("NUIArenaAccountMigrationDialog") as? Fragment
            // Only the container's current page counts, and only once it holds the [id] view
            // enabled; an older page or a disabled button keeps the wait going.
            view = dialog?.childFragmentManager?.findFragmentById(R.id.fragmentContainer)?.view?.takeIf { it.findViewById<View>(id)?.isEnabled == true }
            view != null
        }
        // If the wait ends without a match, view is still null and the !! fails the test here.
        return view!!
    }

    @Test
    fun theAccountMovesToTheArenaAccountSignedUpAndVerified() {
        // The account being migrated; its npsn and id fill the previous-account fields of the
        // login result below.
        val prev = host.server.auth.addAccount(AuthStandIn.GUEST, "device-1", name = "Guest")
        val login = ToyLoginResult().apply {
            // The token is issued for the old guest's npsn, so the dialog's requests run as that
            // guest.
            result.token = host.server.issueToken(prev.npsn)
            result.prevGuid = prev.npsn
            result.prevMemberId = prev.id
            result.prevMemberType = NXToyLoginType.LoginTypeGuest.value
        }
        var completed = false
        // The failure callback is ignored, so a failed migration shows up as the wait on completed
        // running out and the assertion after it failing.
        NUIAuth.showArenaMigrationDialog(host.activity, login, NXToyLoginType.LoginTypeGuest.value, { completed = true }, { _, _ -> })

        page(R.id.nextBtn).requireViewById<View>(R.id.nextBtn).performClick()
        // The sign-up page must be shown before it can be replaced.
        page(R.id.emailComponent)
        // the system re-creates the sign-up page from its arguments alone
        val dialog = host.activity.fragmentManager.findFragmentByTag("NUIArenaAccountMigrationDialog") as Fragment
        val shown = dialog.childFragmentManager.findFragmentById(R.id.fragmentContainer)
        // Fragment.instantiate builds a new instance from the class name and arguments only;
        // commitNow makes the swap synchronous, so the next page() call finds the new instance.
        dialog.childFragmentManager.beginTransaction().replace(R.id.fragmentContainer, Fragment.instantiate(host.activity, shown.javaClass.name, shown.arguments)).commitNow()
        val signUp = page(R.id.emailComponent)
        signUp.requireViewById<NUICommonInputTextView>(R.id.emailComponent).inputEditText.setText("new@example.com")
        signUp.requireViewById<NUICommonInputTextView>(R.id.passwordComponent).inputEditText.setText("longsecret")
        // Waiting for createBtn to be enabled gives the page time to take in the typed e-mail and
        // password before the click.
        page(R.id.createBtn).requireViewById<View>(R.id.createBtn).performClick()

        // resendBtn marks the verification page.
        val verification = page(R.id.resendBtn)
        verification.requireViewById<EditText>(R.id.codeEditText).setText(host.server.auth.mailedCodes.getValue("new@example.com"))
        page(R.id.verifyBtn).requireViewById<View>(R.id.verifyBtn).performClick()

        page(R.id.confirmBtn).requireViewById<View>(R.id.confirmBtn).performClick()
        host.waitUntil { completed }
        assertTrue(completed)
        assertEquals(prev.npsn, host.server.auth.accounts.getValue("${AuthStandIn.ARENA}:new@example.com").linkedGuid)
        // the migration's credential is discarded: requests go with the session's own again
        assertEquals(NXToySessionManager.getInstance().session.nptoken.orEmpty(), NXToySessionManager.getInstance().authRequestCredential.npToken.orEmpty())
    }
}
