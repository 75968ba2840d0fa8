package example

import android.app.Fragment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.inappaccount.NUIInAppAccount
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The example game's in-app accounts: Nexon accounts signed in one after the other are kept
 * on the device (through the account list's own facade); the user's taps in the account list (a
 * row, its remove button, the confirmation) are made on the list's views.
 */
class ExampleInAppAccount(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {
    private val account = host.account
    private val inAppAccount = NUIInAppAccount()
    private val security = ExampleSecurity(host, print)

    /** signs [id] in and keeps its account on the device */
    fun signIn(id: String) {
        host.server.auth.accounts["11:$id"] ?: host.server.auth.addAccount(11, id, "secret1", id).agreedTerms.addAll(listOf(1, 2, 3))
        security.signIn(id, "secret1")
        inAppAccount.saveValidSessionForInAppAccountCacheIfAutoCacheEnabled()
    }

    fun accounts() = inAppAccount.cachedAccountList

    private fun guidOf(id: String) = host.server.auth.accounts.values.first { it.id == id }.npsn

    /** the account list's rows, laid out as the screen shows them */
    private fun rows(): RecyclerView? {
        host.waitUntil(2) { host.activity.fragmentManager.findFragmentByTag("NUIInAppAccountDialog") != null }
        val dialog = host.activity.fragmentManager.findFragmentByTag("NUIInAppAccountDialog") ?: return null
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val list = (dialog as Fragment).childFragmentManager.fragments.firstNotNullOfOrNull { it.view?.findViewById<RecyclerView>(R.id.rvAccountList) }
            ?: return null
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }

    /** the row of account [id] in [list] */
    private fun row(list: RecyclerView, id: String): View? {
        val position = accounts().indexOfFirst { it.userId == guidOf(id) }
        return list.findViewHolderForAdapterPosition(position)?.itemView
    }

    /** the list's result, once it closed */
    private var result: NXToyResult? = null

    /**
     * Opens the account list (unless it is open) and taps the row of [id]; where the account requires
     * OTP, [typed] is typed on the OTP page. The list's result is returned; when the list shows an
     * error instead, it is printed and confirmed, and the list stays open (null).
     */
    fun switchTo(id: String, typed: String): NXToyResult? {
        if (host.activity.fragmentManager.findFragmentByTag("NUIInAppAccountDialog") == null) {
            result = null
            account.showInAppAccountDialog(host.activity) { result = it }
        }
        val list = rows() ?: return result
        print("account list", (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
            .map { row -> listOf(R.id.tvDisplayName, R.id.tvEmail).mapNotNull { row.findViewById<android.widget.TextView>(it)?.text }.joinToString(" ").trim() })
        // a moment after the list's last tap, which the list would take for a double tap
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        row(list, id)?.performClick()
        if (host.server.security.otpCodes.containsKey(guidOf(id))) security.typeOtp(typed)
        host.waitUntil { result != null || error() != null }
        error()?.let { popup ->
            print("account list error", popup.requireViewById<android.widget.TextView>(R.id.tvMessage).text)
            popup.requireViewById<View>(R.id.btnPositive).performClick()
        }
        return result
    }

    private fun error() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.tvMessage) != null }

    /** the kept accounts, each by its id and the name it is shown with */
    fun names() = accounts().map { a -> "${host.server.auth.accounts.values.first { it.npsn == a.userId }.id} ${inAppAccount.getCachedAccountDisplayName(a.userId)}" }

    /** removes [id] from the kept accounts, as the game does */
    fun remove(id: String) = inAppAccount.removeCachedAccount(inAppAccount.getCachedAccount(guidOf(id))!!)

    /**
     * Signs in [first] then [second], lists the kept accounts, switches to [first] (which requires
     * OTP code [code] when one is given, [typed] being typed; a wrong code is tried again with
     * [code]), renames it [name] and removes [second].
     */
    fun run(first: String, second: String, code: String?, typed: String, name: String) {
        if (code != null) host.server.services["3001"] = host.server.services.getValue("3001") + ("useNexonOTP" to true)
        print("initialize", host.await<NXToyResult> { done -> account.initialize(host.activity) { done(it) } })
        inAppAccount.removeAllCachedAccounts()
        signIn(first)
        signIn(second)
        code?.let { host.server.security.otpCodes[guidOf(first)] = it }
        print("cached accounts", names())
        print("showInAppAccountDialog $first", switchTo(first, typed) ?: code?.let { switchTo(first, it) })
        print("setInAppAccountDisplayName $name", account.setInAppAccountDisplayName(name))
        print("remove $second", remove(second))
        print("cached accounts", names())
    }
}
