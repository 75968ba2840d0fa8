/*
 * Checks that showSettlementFund depends on the SIM operator. signIn sets the operator on the
 * shadow TelephonyManager, then updates the session to user 1001 with a token issued by
 * host.server. With "45005", the call answers 0 and opens no dialog. With "44010", it opens
 * NPFundsSettlementDialog.
 */
package kr.co.callalin.npaccount.policy

import android.content.Context
import android.telephony.TelephonyManager
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import example.ExampleHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FundsSettlementTest {
    private fun ExampleHost.signIn(simOperator: String) {
        shadowOf(activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimOperator(simOperator)
        // Each call replaces the session with a fresh token for the same user.
        NXToySessionManager.getInstance().onUpdateUser(NXToySession("1001", server.issueToken("1001"), NXToyLoginType.LoginTypeNXCom.value))
    }

    @Test
    fun onlyJapanAsksForTheAgeBeforeBuying() = ExampleHost().use { host ->
        host.signIn("45005")
        val result = host.await<NXToyResult> { done -> host.account.showSettlementFund(host.activity, "gem pack", "1200", "gem_100") { done(it) } }
        assertEquals(0, result?.errorCode)
        assertNull(host.activity.fragmentManager.findFragmentByTag("NPFundsSettlementDialog"))

        host.signIn("44010")
        // The second call's callback is ignored, because the dialog appearing is the outcome this
        // case checks.
        host.account.showSettlementFund(host.activity, "gem pack", "1200", "gem_100") {}
        host.waitUntil(5) { host.activity.fragmentManager.findFragmentByTag("NPFundsSettlementDialog") != null }
        assertNotNull(host.activity.fragmentManager.findFragmentByTag("NPFundsSettlementDialog"))
    }
}
