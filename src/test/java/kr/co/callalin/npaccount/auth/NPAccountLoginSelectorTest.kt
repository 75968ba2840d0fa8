/*
 * Robolectric tests of the login selector, run through SignedOutTest. select starts
 * auth.selectLogin with the types to offer and the type to press, and returns a reader of the
 * result the callback captured. A test polls that reader with host.waitUntil while the dialogs
 * run. The labels shown are read from printed under login selector.
 */
package kr.co.callalin.npaccount.auth

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.legacy.dialog.NPDialogBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class NPAccountLoginSelectorTest : SignedOutTest() {
    private fun select(types: List<String>, type: String): () -> NXToyResult? {
        // The callback writes into this local, and the returned lambda closes over it, so each
        // call reads the latest value.
        var result: NXToyResult? = null
        auth.selectLogin(types, type) { result = it }
        return { result }
    }

    @Test
    fun theSelectorOffersTheConfiguredLoginTypesAndThePressedOneSignsIn() {
        val result = select(listOf("Guest", "Line", "Naver"), "Guest")
        host.waitUntil { result() != null }

        // The labels follow the order of the types offered.
        assertEquals(listOf("Play as a guest", "Sign in with LINE", "Sign in with Naver"), printed["login selector"])
        assertEquals(0, result()!!.errorCode)
        assertEquals(NXToyLoginType.LoginTypeGuest.value, host.account.getLoginType())
    }

    @Test
    fun closingTheSelectorCancelsTheLoginUnlessItsOneTypeIsAlreadySigningIn() {
        val canceled = select(listOf("Guest", "NXCom"), "none")
        // With two types and none pressed, the close cancels at once: the result is there without
        // waiting, and no session exists.
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.code, canceled()!!.errorCode)
        assertNull(NXToySessionManager.getInstance().validSession)

        // One type offered: the selector signs in with it as it opens, and close is ignored meanwhile.
        val result = select(listOf("Guest"), "none")
        host.waitUntil { result() != null }
        assertEquals(0, result()!!.errorCode)
        assertEquals(NXToyLoginType.LoginTypeGuest.value, host.account.getLoginType())
    }

    @Test
    fun aRefusedSignInShowsItsErrorAndEndsTheLoginOnlyWhenTheSelectorOffersOneType() {
        // Two passes: NXCom offered with Guest, then NXCom alone.
        for (types in listOf(listOf("NXCom", "Guest"), listOf("NXCom"))) {
            val result = select(types, "NXCom")
            host.waitUntil(2) { host.activity.fragmentManager.findFragmentByTag("NXPNXComSignInDialog") != null }
            val form = (host.activity.fragmentManager.findFragmentByTag("NXPNXComSignInDialog") as NPDialogBase).view!!
            form.requireViewById<EditText>(R.id.etNXComId).setText("player@example.com")
            form.requireViewById<EditText>(R.id.etNXComPassword).setText("wrong")
            form.requireViewById<View>(R.id.btnNXComLogin).performClick()
            host.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

            val popup = ShadowDialog.getLatestDialog()
            // The error popup's message must end with the InvalidAuth value in parentheses.
            assert(popup.findViewById<TextView>(R.id.tvMessage)!!.text.endsWith("(${AuthErrorCode.InvalidAuth.value})"))
            popup.findViewById<View>(R.id.btnPositive)!!.performClick()
            // With another type offered, the selector stays open for it.
            assertEquals(if (types.size == 1) AuthErrorCode.InvalidAuth.value else null, result()?.errorCode)
            // Closes the selector if it is still open, and executePendingTransactions removes it
            // before the next pass looks up fragments by tag.
            host.activity.fragmentManager.findFragmentByTag("NUILoginSelectDialog")?.view?.requireViewById<View>(R.id.btnLoginSelectClose)?.performClick()
            host.activity.fragmentManager.executePendingTransactions()
        }
    }
}
