/*
 * Checks that agreeing to terms without updating the toy token still moves the signed-in session
 * to the new token that the agreement returns. Setup initializes the account and waits for its
 * result before each test. The test logs in as a guest and fetches the terms with the session's
 * credential. It then agrees to all of them and compares the session, the server's token lookup
 * and a second fetch of the terms.
 */
package kr.co.callalin.npaccount.auth

import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.auth.terms.NXPTerms
import example.ExampleAuth
import example.ExampleHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NXPTermsTest {
    private lateinit var host: ExampleHost

    @Before
    fun setUp() {
        host = ExampleHost()
        // await blocks until done is called, so no test starts before initialization has answered.
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
    }

    @After
    fun tearDown() = host.close()

    @Test
    fun agreedTermsAreKeptForTheAccountWhoseSessionGetsTheNewToken() {
        ExampleAuth(host) { _, _ -> }.login("Guest")
        // Kept so the test can later show that the server dropped this token.
        val oldToken = NXToySessionManager.getInstance().session.nptoken

        val terms = host.await<List<NXToyTerm>> { done ->
            NXPTerms.fetchTermsList(NXToySessionManager.getInstance().authRequestCredential) { list, _ -> done(list!!) }
        }!!
        // The fetched list has the first two terms agreed and the third not, so the agreement has
        // something to change.
        assertEquals(listOf(1, 1, 0), terms.map { it.isAgree })
        terms.forEach { it.isAgree = 1 }
        // Every term is marked agreed locally first, and the call then hands back the new token.
        val newToken = host.await<String> { done -> NXPTerms.agreeTermsWithoutUpdateToyToken(terms) { token, _ -> done(token!!) } }

        val session = NXToySessionManager.getInstance().validSession!!
        assertEquals(newToken, session.nptoken)
        assertEquals(listOf(1, 1, 1), session.loginTermsList.map { it.isAgree })
        // The old token no longer resolves to a user on the server.
        assertNull(host.server.npsnOf(oldToken))
        // Unlike the first fetch, this one is called without an explicit credential.
        val listed = host.await<List<NXToyTerm>> { done -> NXPTerms.fetchTermsList { list, _ -> done(list!!) } }!!
        assertEquals(listOf(1, 1, 1), listed.map { it.isAgree })
    }
}
