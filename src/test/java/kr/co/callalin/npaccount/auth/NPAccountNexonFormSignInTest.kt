/*
 * Tests the NXCom sign-in form driven by auth.formLogin. Cancel gives UserCancel, and a right id
 * and password sign in. The password sent to /sdk/signIn.nx is the HMAC-SHA256 hex of secret1
 * under NXPNexonAuthCredential.ENCRYPT_KEY, and a later login of that type opens the form with the
 * id already filled in.
 */
package kr.co.callalin.npaccount.auth

import android.widget.EditText
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.auth.providers.nexon.NXPNexonAuthCredential
import com.callalin.platform.ui.R
import com.callalin.platform.ui.legacy.dialog.NPDialogBase
import org.junit.Assert.assertEquals
import org.junit.Test

class NPAccountNexonFormSignInTest : SignedOutTest() {
    @Test
    fun theNexonFormSignsInWithTheHmacOfThePasswordAndKeepsTheIdForNextTime() {
        assertEquals(AuthErrorCode.UserCancel.value, auth.formLogin("NXCom", "cancel", "")!!.errorCode)

        assertEquals(0, auth.formLogin("NXCom", "player@example.com", "secret1")!!.errorCode)
        assertEquals(NXToyLoginType.LoginTypeNXCom.value, host.account.getLoginType())
        // The last request to that path is the one this sign-in sent.
        val sent = host.server.received.last { it.path == "/sdk/signIn.nx" }.json
        assertEquals(NXCrypto.encodeHmacSha256ToHexString(NXPNexonAuthCredential.ENCRYPT_KEY, "secret1"), sent.getString("password"))

        // The empty callback ignores the outcome; only the form that opens is inspected.
        host.account.login(host.activity, NXToyLoginType.LoginTypeNXCom.value) { }
        host.waitUntil { host.activity.fragmentManager.findFragmentByTag("NXPNXComSignInDialog") != null }
        val form = (host.activity.fragmentManager.findFragmentByTag("NXPNXComSignInDialog") as NPDialogBase).view!!
        assertEquals("player@example.com", form.requireViewById<EditText>(R.id.etNXComId).text.toString())
    }
}
