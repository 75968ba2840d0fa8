package kr.co.callalin.npaccount.auth

import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.history.NXPLoginHistoryAlertType
import com.callalin.platform.ui.auth.history.NXPLoginHistoryDialog
import example.ExampleAccountMenu
import example.ExampleAuth
import example.ExampleHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.AccountMenuStandIn

/**
 * The account settings and the login history through NPAccount against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest {
    private lateinit var host: ExampleHost
    private lateinit var auth: ExampleAuth
    private lateinit var example: ExampleAccountMenu
    private val uuid get() = NXPCommonPreferenceController.uuid

    @Before
    fun setUp() {
        host = ExampleHost()
        auth = ExampleAuth(host) { _, _ -> }
        example = ExampleAccountMenu(host) { _, _ -> }
        // The initialize callback hands its result to done, and setUp goes on only after await
        // returns, so the session reset and sign-in below come after initialization.
        host.await<NXToyResult> { done -> host.account.initialize(host.activity) { done(it) } }
        // Clearing the user in the shared session manager makes the sign-in below start from no
        // session, whatever an earlier test left behind.
        NXToySessionManager.getInstance().onUpdateUser(null)
        auth.nxLogin("player@example.com", "secret1")
    }

    @After
    fun tearDown() = host.close()

    /** opens the login history as the selector and the menu do, and agrees to see it */
    private fun agreeToHistory() {
        // Shows the dialog in its AGREE state under the tag NPDialogBase and confirms. The wait,
        // with a limit of 5 passed to waitUntil, ends once the confirm button is GONE, which the
        // tests take as the question having given way to the list.
        NXPLoginHistoryDialog.newInstance(host.activity, NXPLoginHistoryAlertType.AGREE).showDialog(host.activity, "NPDialogBase")
        example.pressHistory(R.id.btConfirm)
        host.waitUntil(5) { example.historyDialog?.view?.findViewById<android.view.View>(R.id.btConfirm)?.visibility == android.view.View.GONE }
    }

    @Test
    fun settingsHideAndDeleteTheDevicesLoginHistory() {
        // Each settings action answers errorCode 0 and changes host.server.accountMenu for this
        // device: hide adds the uuid to hidden, show removes it, and delete takes the device out
        // of histories.
        assertEquals(0, example.showAccountSettings("hide")!!.errorCode)
        assertTrue(uuid in host.server.accountMenu.hidden)
        assertEquals(0, example.showAccountSettings("show")!!.errorCode)
        assertFalse(uuid in host.server.accountMenu.hidden)
        assertEquals(0, example.showAccountSettings("delete")!!.errorCode)
        assertFalse(uuid in host.server.accountMenu.histories)
        // Deleting again fails: the listener still hears it, and the dialog closes.
        assertEquals(AccountMenuStandIn.LOGIN_HISTORY_NO_DATA, example.showAccountSettings("delete")!!.errorCode)
        // A null historyDialog shows that the dialog closed on the failure path as well.
        assertTrue(example.historyDialog == null)
    }

    @Test
    fun historyListsEachAccountOfTheDeviceOnceAndShowsItsEmail() {
        auth.login("Guest")
        auth.nxLogin("player@example.com", "secret1")
        agreeToHistory()
        val lines = example.historyLines()
        assertEquals(2, lines.size)
        // The first argument is the failure message, so a failing check prints the line.
        assertTrue(lines[0], "Player One" in lines[0])
        // A line's click shows the account's e-mail; back returns to the list.
        val list = (example.historyDialog!!.view!!.requireViewById<android.view.ViewGroup>(R.id.flContent).getChildAt(0) as android.view.ViewGroup)
        (list.getChildAt(0) as android.view.ViewGroup).getChildAt(0).performClick()
        // The list's first child is a row whose first child takes the click; the account's e-mail
        // then shows in the list's second child.
        assertEquals("player@example.com", (list.getChildAt(1) as android.widget.TextView).text)
        assertEquals(android.view.View.VISIBLE, example.historyDialog!!.view!!.requireViewById<android.view.View>(R.id.btBack).visibility)
        example.pressHistory(R.id.btBack)
        // The same list reference is checked, so back brings the row back into view in the
        // existing list.
        assertEquals(android.view.View.VISIBLE, list.getChildAt(0).visibility)
    }

    @Test
    fun aHiddenHistoryListsNoAccountAndTooManyAccountsAreRefused() {
        // With the device hidden on the server before agreeing, the history shows one no-data
        // line.
        host.server.accountMenu.hidden.add(uuid)
        agreeToHistory()
        assertEquals(listOf(host.activity.getString(R.string.npres_login_history_no_data)), example.historyLines())
        example.historyDialog!!.dismiss()
        // Clearing hidden lets the second agree reach the account count check.
        host.server.accountMenu.hidden.clear()
        // The loop runs MAX_NPSNS times; each pass signs in as Guest, then removes the first
        // account of loginType 6 from host.server.auth.accounts under its 6:id key.
        for (i in 1..AccountMenuStandIn.MAX_NPSNS) auth.login("Guest").also { (host.server.auth.accounts.values.first { it.loginType == 6 }).let { host.server.auth.accounts.remove("6:${it.id}") } }
        NXPLoginHistoryDialog.newInstance(host.activity, NXPLoginHistoryAlertType.AGREE).showDialog(host.activity, "NPDialogBase")
        example.pressHistory(R.id.btConfirm)
        // The refusal comes as a toast, so the wait polls ShadowToast instead of the dialog.
        host.waitUntil(5) { ShadowToast.getLatestToast() != null }
        // The dialog stays on its question, with the toast.
        assertEquals(host.activity.getString(R.string.npres_login_history_request_exceed_npsns), ShadowToast.getTextOfLatestToast())
        // historyLines still gives only the agree message, the question's single line.
        assertEquals(listOf(host.activity.getString(R.string.npres_login_history_agree_message)), example.historyLines())
    }
}
