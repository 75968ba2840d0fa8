package com.callalin.platform.ui.auth.terms

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.terms.viewmodel.NUITermsAgreementViewModel
import example.ExampleAuth
import example.ExampleHost
import example.ExampleTerms
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NUITermsTest {
    private lateinit var host: ExampleHost
    private lateinit var terms: ExampleTerms
    private lateinit var auth: ExampleAuth

    @Before
    fun setUp() {
        host = ExampleHost()
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
        terms = ExampleTerms(host) { _, _ -> }
        auth = ExampleAuth(host) { _, _ -> }
    }

    @After
    fun tearDown() = host.close()

    /**
     * Matches on the end of the text because descriptions carry a prefix before the title, as the
     * "(필수) Ads" asserted below shows.
     */
    private fun check(title: String) = terms.rows().first { it.findViewById<TextView>(R.id.description)?.text?.endsWith(title) == true }
        .findViewById<CheckBox>(R.id.checkBox)!!.performClick()

    private fun agreeButton() = terms.dialog()!!.view!!.findViewById<Button>(R.id.btnAgree)!!

    /**
     * Only rows with a checkbox are counted; the Boolean from waitUntil lets callers assert that
     * the count was reached.
     */
    private fun waitForRows(count: Int) = host.waitUntil { terms.rows().count { it.findViewById<View>(R.id.checkBox) != null } == count }

    /**
     * Tests expect exactly one guest on the server and read it with single().
     */
    private fun guests() = host.server.auth.accounts.values.filter { it.loginType == NXToyLoginType.LoginTypeGuest.value }

    @Test
    fun aNewGuestsSignInShowsTheTermsAndIsHeardOnceTheRequiredTermsAreAgreed() {
        host.termsAnswer = null
        var result: NXToyResult? = null
        host.account.login(host.activity, NXToyLoginType.LoginTypeGuest.value) { result = it }
        assertTrue(waitForRows(3))
        // The sign-in callback is held back while the terms are open.
        assertNull(result)

        check("Terms of service")
        // One required term alone leaves Agree disabled.
        assertFalse(agreeButton().isEnabled)
        check("Privacy policy")
        // The third row stays unchecked; agreeing to the two required terms is enough, and the
        // server records ids 1 and 2.
        agreeButton().performClick()
        host.waitUntil { result != null }

        assertEquals(0, result!!.errorCode)
        val session = NXToySessionManager.getInstance().validSession!!
        // The session token must belong to the session's user on the server.
        assertEquals(session.userId, host.server.npsnOf(session.nptoken))
        // the game hears the token the agreement gave, not the revoked one of the sign-in
        assertEquals(session.userId, host.server.npsnOf((result as ToyLoginResult).result.npToken))
        // Only the two checked terms are recorded for the single guest.
        assertEquals(setOf(1, 2), guests().single().agreedTerms)
    }

    @Test
    fun refusingTheTermsAtSignInIsTheUsersCancelAndSignsOut() {
        host.termsAnswer = false
        // ExampleAuth waits for the sign-in and returns its result.
        val result = auth.login("Guest")!!

        assertEquals(AuthErrorCode.UserCancel.value, result.errorCode)
        assertNull(NXToySessionManager.getInstance().validSession)
        // A refusal records no term for the guest and leaves no valid session.
        assertTrue(guests().single().agreedTerms.isEmpty())
    }

    @Test
    fun anAccountThatAgreedBeforeSeesNoTerms() {
        host.termsAnswer = null
        // The account is expected to have agreed already, so the sign-in succeeds with no dialog.
        assertEquals(0, auth.nxLogin("player@example.com", "secret1")!!.errorCode)
        assertNull(terms.dialog())
    }

    @Test
    fun showTermsListAgreesTheTermsLeftAndKeepsTheNewToken() {
        // This sign-in leaves only one term unagreed, which is why showTermsList below lists a
        // single row.
        auth.login("Guest")
        val oldToken = NXToySessionManager.getInstance().session.nptoken
        host.termsAnswer = null
        host.account.showTermsList(host.activity, "Terms of use")
        assertTrue(waitForRows(1))

        check("Push notices")
        agreeButton().performClick()
        // Waits for both the dismissal and the session update, since the session's terms may
        // change after the dialog closes.
        host.waitUntil { terms.dialog() == null && NXToySessionManager.getInstance().session.loginTermsList.orEmpty().all { it.isAgree == 1 } }

        val session = NXToySessionManager.getInstance().session
        assertEquals(listOf(1, 1, 1), session.loginTermsList.map { it.isAgree })
        // Agreeing replaces the session token with a new one that still maps to the same user.
        assertNotEquals(oldToken, session.nptoken)
        assertEquals(session.userId, host.server.npsnOf(session.nptoken))
    }

    @Test
    fun aChildTermCanBeCheckedOnlyWhileItsParentIs() {
        val parent = NXToyTerm().apply { termID = 1; title = "Ads" }
        // pTermsID 1 makes this term the child of the term with id 1.
        val child = NXToyTerm().apply { termID = 2; title = "Night ads"; pTermsID = 1; optional = 1 }
        val viewModel = NUITermsAgreementViewModel()
        viewModel.initialize(host.activity, NXPAuthenticationEnvironment.KRPC, NXPLocale.COUNTRY.Korea, listOf(parent, child), listOf(parent, child), NUITermsAgreementViewModel.FILTER_FOR_SIGN_IN)
        // The consent items are built asynchronously, so the test waits for the list to appear.
        host.waitUntil { viewModel.listOfRequiringConsent.get() != null }
        val (parentItem, childItem) = viewModel.listOfRequiringConsent.get()!!

        assertEquals("(필수) Ads", parentItem.description.toString())
        // The child stays disabled until its parent is checked.
        assertFalse(childItem.enabled)
        parentItem.checked = true
        childItem.checked = true
        assertTrue(childItem.enabled && viewModel.didAgreeAllRequiringTerms.get())
        parentItem.checked = false
        // Unchecking the parent also unchecks and disables the child and clears the all-agreed
        // flag.
        assertFalse(childItem.enabled || childItem.checked || viewModel.didAgreeAllRequiringTerms.get())
        // After the parent is unchecked, both terms carry isAgree 2.
        assertEquals(listOf(2, 2), listOf(parent.isAgree, child.isAgree))
    }
}
