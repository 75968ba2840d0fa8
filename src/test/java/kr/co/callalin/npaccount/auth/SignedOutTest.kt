package kr.co.callalin.npaccount.auth

import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import example.ExampleAuth
import example.ExampleHost
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The sign-in tests' start: the game initialized NPAccount on the stand-in server and no one is
 * signed in; [auth] runs the example's sign-in jobs, and what they print is kept in [printed].
 */
@RunWith(RobolectricTestRunner::class)
abstract class SignedOutTest {
    protected lateinit var host: ExampleHost
    protected lateinit var auth: ExampleAuth
    protected val printed = mutableMapOf<String, Any?>()

    @Before
    fun setUp() {
        host = ExampleHost()
        auth = ExampleAuth(host) { name, value -> printed[name] = value }
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
        NXToySessionManager.getInstance().onUpdateUser(null)
    }

    @After
    fun tearDown() = host.close()
}
