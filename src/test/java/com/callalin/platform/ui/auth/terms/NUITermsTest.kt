package com.callalin.platform.ui.auth.terms

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.terms.viewmodel.NUITermsAgreementViewModel
import com.callalin.platform.ui.model.NUIError
import example.ExampleAuth
import example.ExampleHost
import example.ExampleTerms
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NUITermsTest {
    private lateinit var host: ExampleHost
    private lateinit var terms: ExampleTerms

    @Before
    fun setUp() {
        host = ExampleHost()
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
        terms = ExampleTerms(host) { _, _ -> }
        ExampleAuth(host) { _, _ -> }.login("Guest")
    }

    @After
    fun tearDown() = host.close()

    private fun check(title: String) = terms.rows().first { it.findViewById<TextView>(R.id.description)?.text?.endsWith(title) == true }
        .findViewById<CheckBox>(R.id.checkBox)!!.performClick()

    private fun agreeButton() = terms.dialog()!!.view!!.findViewById<Button>(R.id.btnAgree)!!

    @Test
    fun showTermsListAgreesOnceEveryRequiredTermIsCheckedAndKeepsTheNewToken() {
        val oldToken = NXToySessionManager.getInstance().session.nptoken
        host.account.showTermsList(host.activity, "Terms of use")
        host.waitUntil { terms.rows().count { it.findViewById<View>(R.id.checkBox) != null } == 3 }

        check("Push notices")
        check("Terms of service")
        assertFalse(agreeButton().isEnabled)
        check("Privacy policy")
        assertTrue(agreeButton().isEnabled)
        agreeButton().performClick()
        host.waitUntil { terms.dialog() == null && NXToySessionManager.getInstance().session.loginTermsList.orEmpty().all { it.isAgree == 1 } }

        val session = NXToySessionManager.getInstance().session
        assertEquals(listOf(1, 1, 1), session.loginTermsList.map { it.isAgree })
        assertNotEquals(oldToken, session.nptoken)
        assertEquals(session.userId, host.server.npsnOf(session.nptoken))
    }

    @Test
    fun cancellingTheTermsIsTheUsersCancelAndAgreesToNothing() {
        val list = NXToySessionManager.getInstance().session.loginTermsList
        val error = host.await<NUIError> { done ->
            NUITerms().showUserAgreementDialog(host.activity, list, false, null, { _, _ -> }, { done(it) })
            host.waitUntil { terms.dialog() != null }
            terms.dialog()!!.onBackPressed()
        }!!
        assertEquals(AuthErrorCode.UserCancel.value, error.code)
        assertTrue(host.server.auth.accounts.values.first { it.npsn == NXToySessionManager.getInstance().session.userId }.agreedTerms.isEmpty())
    }

    @Test
    fun aChildTermCanBeCheckedOnlyWhileItsParentIs() {
        val parent = NXToyTerm().apply { termID = 1; title = "Ads" }
        val child = NXToyTerm().apply { termID = 2; title = "Night ads"; pTermsID = 1; optional = 1 }
        val viewModel = NUITermsAgreementViewModel()
        viewModel.initialize(host.activity, NXPAuthenticationEnvironment.KRPC, NXPLocale.COUNTRY.Korea, listOf(parent, child), listOf(parent, child), NUITermsAgreementViewModel.FILTER_FOR_SIGN_IN)
        host.waitUntil { viewModel.listOfRequiringConsent.get() != null }
        val (parentItem, childItem) = viewModel.listOfRequiringConsent.get()!!

        assertEquals("(필수) Ads", parentItem.description.toString())
        assertFalse(childItem.enabled)
        parentItem.checked = true
        childItem.checked = true
        assertTrue(childItem.enabled && viewModel.didAgreeAllRequiringTerms.get())
        parentItem.checked = false
        assertFalse(childItem.enabled || childItem.checked || viewModel.didAgreeAllRequiringTerms.get())
        assertEquals(listOf(2, 2), listOf(parent.isAgree, child.isAgree))
    }
}
