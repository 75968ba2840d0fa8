package example

import android.app.DialogFragment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.callalin.platform.settings.NXPOptions
import com.callalin.platform.ui.auth.accountmenu.NUIAccountMenuDialog
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.history.NXPLoginHistoryDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/**
 * The example game's account settings job: the settings' items listed, one chosen by input
 * ("show", "hide" or "delete" the login history) and confirmed in the login history dialog.
 */
class ExampleAccountMenu(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {
    private val account = host.account
    private val auth = ExampleAuth(host, print)

    /** the login history dialog open now, if any */
    val historyDialog: NXPLoginHistoryDialog?
        get() = host.activity.fragmentManager.findFragmentByTag("NPDialogBase") as? NXPLoginHistoryDialog

    /** the texts the login history dialog shows in its content: the question, or one line an account */
    fun historyLines(): List<String> {
        val content = historyDialog?.view?.findViewById<android.view.ViewGroup>(R.id.flContent)?.getChildAt(0) ?: return emptyList()
        return when (content) {
            is TextView -> listOf(content.text.toString())
            else -> ((content as LinearLayout).getChildAt(0) as LinearLayout).let { list -> (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() } }
        }
    }

    /** presses the login history dialog's button [id] */
    fun pressHistory(id: Int) {
        host.waitUntil(5) { historyDialog?.view != null }
        // a click within half a second of the last one is swallowed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        historyDialog?.view?.findViewById<Button>(id)?.performClick()
    }

    fun showAccountSettings(setting: String): NXToyResult? {
        var result: NXToyResult? = null
        account.showAccountSettings(host.activity) { result = it }
        val settings = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        print("showAccountSettings", "items: ${settings.items.joinToString(", ")}")
        settings.clickOnItem(listOf("show", "hide", "delete").indexOf(setting).coerceAtLeast(0))
        host.waitUntil(5) { historyDialog?.view != null }
        print("showAccountSettings", "dialog: ${historyLines().joinToString()}")
        pressHistory(R.id.btConfirm)
        host.waitUntil(5) { result != null }
        return result.also { print("showAccountSettings", it) }
    }

    /** the account menu's view, if it is open */
    private val menuView: View?
        get() = (host.activity.fragmentManager.findFragmentByTag(NUIAccountMenuDialog.TAG) as? DialogFragment)?.view

    /**
     * Opens the account menu (Guest and NXCom offered), prints the account, opens the account
     * change, prints its buttons and presses the one of [type] (another type presses close).
     */
    fun showAccountMenu(type: String): NXToyResult? {
        var result: NXToyResult? = null
        account.setOptions(NXPOptions().apply { loginTypeList = listOf("Guest", "NXCom").map(auth::loginType) })
        account.showAccountMenu(host.activity) { result = it }
        host.activity.fragmentManager.executePendingTransactions()
        print("showAccountMenu", "account: ${menuView?.requireViewById<TextView>(R.id.tvAccountMenuAccount)?.text}")
        host.activity.fragmentManager.findFragmentByTag(NUIAccountMenuDialog.TAG)?.let { menu ->
            print("showAccountMenu", "state: ${NUIAccountMenuDialog::class.java.getDeclaredField("state").apply { isAccessible = true }.get(menu).javaClass.simpleName}")
        }
        menuView?.requireViewById<View>(R.id.btnAccountMenuChange)?.performClick()
        val buttons = menuView?.requireViewById<ViewGroup>(R.id.llAccountMenuChangeButtons)?.children?.toList().orEmpty()
        print("showAccountMenu", "items: ${buttons.joinToString { (it as TextView).text }}")
        (buttons.firstOrNull { it.tag == auth.loginType(type) } ?: menuView?.requireViewById(R.id.btnAccountMenuChangeClose))?.performClick()
        host.waitUntil(5) { result != null }
        return result.also { print("showAccountMenu", it) }
    }

    fun run(job: String, args: List<String>) {
        // "PlayNow" in place of the id: a play-now user signs in
        if (args.getOrNull(1) == "PlayNow") print("login", auth.login("PlayNow"))
        else print("NXLogin", auth.nxLogin(args.getOrElse(1) { "player@example.com" }, args.getOrElse(2) { "secret1" }))
        when (job) {
            "showAccountSettings" -> showAccountSettings(args.getOrElse(0) { "show" })
            "showAccountMenu" -> showAccountMenu(args.getOrElse(0) { "Guest" })
        }
    }
}
