package example

import android.app.AlertDialog
import android.app.Dialog
import android.view.ViewGroup
import android.widget.EditText
import android.net.Uri
import com.callalin.platform.ui.auth.account.view.NXPAccountDeletionAlertDialog
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.web.NUIWebDialog
import kr.co.callalin.npaccount.listener.NPCloseListener
import java.net.URL
import org.robolectric.Shadows.shadowOf
import android.widget.Button
import android.widget.TextView
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.provider.NXPProviderManager
import com.callalin.platform.ui.auth.provider.guest.NXPGuest
import kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenResult
import org.json.JSONObject
import org.robolectric.shadows.ShadowDialog

/**
 * The example game's account jobs: deleting, recovering and leaving the account, and the
 * guest's data.
 */
class ExampleAccount(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {
    private val account = host.account
    private val auth = ExampleAuth(host, print)

    /**
     * A guest signs in and gets a backup code; then, as on a new device, another guest signs in,
     * and [code] ("issued" for the code just issued, "empty" for none) is validated and restored.
     */
    fun guestData(code: String): NXToyResult? {
        val backupCode = backupCodeOnANewDevice(code)
        print("validateGuestBackupCode", host.await<NXToyResult> { done -> account.validateGuestBackupCode(backupCode) { done(it) } })
        val json = JSONObject(mapOf("mgToken" to backupCode)).toString()
        return host.await<NXToyResult> { done -> account.restoreGuestData(json) { done(it) } }.also { print("restoreGuestData", it) }
    }

    /** A guest signs in and gets a backup code, then another guest on a new device; the code of [code], as [guestData] reads it. */
    private fun backupCodeOnANewDevice(code: String): String {
        print("login", auth.login("Guest"))
        val issued = host.await<NXToyResult> { done -> account.getGuestBackupCode { done(it) } }
        print("getGuestBackupCode", issued)
        (NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeGuest.value) as NXPGuest).deleteGuestUserId()
        print("login (new device)", auth.login("Guest"))
        return when (code) {
            "issued", "" -> (issued as? NXToyCreateMGTokenResult)?.result?.mgToken.orEmpty()
            "empty" -> ""
            else -> code
        }
    }

    /**
     * As [guestData], but the code is typed into the restore dialog of showDataRestore ("cancel":
     * the dialog is cancelled).
     */
    fun showDataRestore(code: String): NXToyResult? {
        val backupCode = backupCodeOnANewDevice(code)
        var result: NXToyResult? = null
        account.showDataRestore(host.activity) { result = it }
        host.waitUntil(2) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog ?: return null.also { print("showDataRestore", "no dialog") }
        print("showDataRestore", "dialog: ${shadowOf(dialog).message}")
        if (code == "cancel") dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick() else {
            ((shadowOf(dialog).view as ViewGroup).getChildAt(0) as EditText).setText(backupCode)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        host.waitUntil { result != null }
        return result.also { print("showDataRestore", it) }
    }

    /** the dialog the SDK shows last: its texts, then its first button pressed */
    private fun pressDialog(job: String) {
        host.waitUntil(2) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog: Dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return print(job, "no dialog")
        print(job, "dialog: ${dialog.findViewById<TextView>(R.id.tvMessage)?.text}")
        dialog.findViewById<Button>(R.id.btnPositive)?.performClick()
    }

    /**
     * Deletes the signed-in account: where the service allows it ([allowed]), the user confirms the
     * alert, and on the deletion page; else the notice is confirmed.
     */
    fun deleteAccount(allowed: Boolean): NXToyResult? {
        host.server.services["3001"] = host.server.services.getValue("3001") + ("canDeleteKRPCAccount" to allowed)
        host.await<NXToyResult> { done -> account.initialize(host.activity) { done(it) } }
        var result: NXToyResult? = null
        account.deleteAccount(host.activity) { result = it }
        if (!allowed) {
            pressDialog("deleteAccount")
        } else {
            val fragments = host.activity.fragmentManager
            host.waitUntil(5) { fragments.findFragmentByTag("NXPAccountDeletionAlertDialog") != null }
            val alert = (fragments.findFragmentByTag("NXPAccountDeletionAlertDialog") as? NXPAccountDeletionAlertDialog)?.view ?: return result
            print("deleteAccount", "alert: ${alert.requireViewById<TextView>(R.id.tvDeletionTitle).text}; games: ${alert.requireViewById<TextView>(R.id.tvDeletionMobileGames).text}")
            alert.requireViewById<Button>(R.id.btnDeletionConfirm).performClick()
            host.waitUntil(5) { fragments.findFragmentByTag(NUIWeb.TAG) != null }
            val page = shadowOf((fragments.findFragmentByTag(NUIWeb.TAG) as NUIWebDialog).currentWebView.webView).lastLoadedUrl
            print("deleteAccount", "page $page")
            // The user confirms on the page, which goes on where the stand-in's form sends it.
            val redirect = JSONObject(URL(host.server.url + Uri.parse(page).path + "?" + Uri.parse(page).encodedQuery).readText()).getString("redirect")
            (fragments.findFragmentByTag(NUIWeb.TAG) as NUIWebDialog).currentWebView.urlHandler?.invoke(redirect)
        }
        host.waitUntil { result != null }
        return result.also { print("deleteAccount", it) }
    }

    /**
     * Opens the page of [job] (findAccountID, resetPassword or signUp); on the search pages,
     * [field] ("email" or "id") is typed in as [value] and the form sent.
     */
    fun accountPage(job: String, field: String, value: String): Boolean {
        var closed = false
        val listener = NPCloseListener { closed = true; print(job, "closed: errorCode=${it.errorCode}") }
        print(job, "started=" + when (job) {
            "findAccountID" -> account.findAccountID(host.activity, listener)
            "resetPassword" -> account.resetPassword(host.activity, listener)
            else -> account.signUp(host.activity, listener)
        })
        val fragments = host.activity.fragmentManager
        host.waitUntil(2) { fragments.findFragmentByTag("NPNXComSearchIDPWDialog") != null }
        val dialog = fragments.findFragmentByTag("NPNXComSearchIDPWDialog") as? NUIWebDialog
            ?: return false.also { print(job, "browser: ${shadowOf(host.activity).nextStartedActivity?.data}") }
        val page = Uri.parse(shadowOf(dialog.currentWebView.webView).lastLoadedUrl)
        print(job, "page $page")
        val redirect = JSONObject(URL("${host.server.url}${page.path}?${page.encodedQuery}&$field=${Uri.encode(value)}").readText()).getString("redirect")
        print(job, "page goes on to $redirect")
        dialog.currentWebView.urlHandler?.invoke(redirect)
        return host.waitUntil(2) { closed }
    }

    /**
     * Starts [job]'s check page, whose form the stand-in answers; a refusal's dialog is confirmed.
     */
    private fun pageCheck(job: String, start: ((NXToyResult) -> Unit) -> Unit): NXToyResult? {
        var result: NXToyResult? = null
        start { result = it }
        val fragments = host.activity.fragmentManager
        host.waitUntil(5) { result != null || fragments.findFragmentByTag(NUIWeb.TAG) != null }
        val dialog = fragments.findFragmentByTag(NUIWeb.TAG) as? NUIWebDialog
        if (dialog == null) { if (result == null) pressDialog(job) } else {
            val page = Uri.parse(shadowOf(dialog.currentWebView.webView).lastLoadedUrl)
            print(job, "page $page")
            val redirect = JSONObject(URL("${host.server.url}${page.path}?${page.encodedQuery.orEmpty()}").readText()).getString("redirect")
            dialog.currentWebView.urlHandler?.invoke(redirect)
        }
        host.waitUntil { result != null }
        return result.also { print(job, it) }
    }

    /** Verifies the signed-in user's parent on InSign's page. */
    fun verifyParentalIdentity() = pageCheck("verifyParentalIdentity") { done -> account.verifyParentalIdentity(host.activity) { done(it) } }

    /** Verifies the signed-in Nexon account's own holder on InSign's page. */
    fun verifyRealNameForNexonMembership() =
        pageCheck("verifyRealNameForNexonMembership") { done -> account.verifyRealNameForNexonMembership(host.activity) { done(it) } }

    /** Passes the Turnstile check. */
    fun verifyHuman() = pageCheck("verifyHuman") { done -> account.verifyHuman(host.activity) { done(it) } }

    fun run(job: String, args: List<String>) {
        fun arg(i: Int) = args.getOrElse(i) { "" }
        when (job) {
            "guestData" -> guestData(arg(0))
            "showDataRestore" -> showDataRestore(arg(0))
            "verifyHuman" -> verifyHuman()
            "showDataBackup" -> {
                print("login", auth.login("Guest"))
                account.showDataBackup(host.activity) { print(job, it) }
                pressDialog(job)
            }
            "showPlayNowCode" -> {
                print("login", auth.login("PlayNow"))
                account.showPlayNowCode(host.activity) { print(job, "closed: errorCode=${it.errorCode} screenName=${it.screenName}") }
                pressDialog(job)
            }
            // the Nexon account of the input signs in first
            "findAccountID" -> accountPage(job, "email", arg(0)).let { }
            "resetPassword", "signUp" -> accountPage(job, "id", arg(0)).let { }
            // the Nexon account of the input is deleted ("refused": the service does not allow it), then signs in again and
            // is recovered
            "deleteAccount" -> {
                print("NXLogin", auth.nxLogin(arg(0), arg(1)))
                deleteAccount(arg(2) != "refused")
                print("getLoginType", account.getLoginType())
                print("NXLogin", auth.nxLogin(arg(0), arg(1)))
                print("recoverUser", host.await<NXToyResult> { done -> account.recoverUser(host.activity) { done(it) } })
            }
            "canDeleteAccount", "recoverUser", "unregisterService", "verifyParentalIdentity", "verifyRealNameForNexonMembership" -> {
                print("NXLogin", auth.nxLogin(arg(0), arg(1)))
                when (job) {
                    "canDeleteAccount" -> print(job, account.canDeleteAccount())
                    "verifyParentalIdentity" -> verifyParentalIdentity()
                    "verifyRealNameForNexonMembership" -> verifyRealNameForNexonMembership()
                    "recoverUser" -> print(job, host.await<NXToyResult> { done -> account.recoverUser(host.activity) { done(it) } })
                    else -> print(job, host.await<NXToyResult> { done -> account.unregisterService { done(it) } })
                }
            }
        }
        print("getLoginType", account.getLoginType())
        print("getUserInfo", auth.getUserInfo())
    }
}
