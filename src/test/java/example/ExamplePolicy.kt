package example

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import android.widget.TextView
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.ui.R
import androidx.recyclerview.widget.RecyclerView
import com.callalin.platform.ui.push.NUIAdInformationDialog
import com.callalin.platform.ui.push.NUIAdInformationListAdapter
import kr.co.callalin.npaccount.push.NPPushPolicies
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The example's policy and permission jobs, and the system's part in them: Robolectric
 * stands in for the device, granting or denying what the SDK asks for.
 */
class ExamplePolicy(private val host: ExampleHost) {

    /**
     * The explanation dialog that is open, or null.
     */
    fun explanationDialog(): AlertDialog? = (ShadowAlertDialog.getLatestAlertDialog() as? AlertDialog)
        ?.takeIf { it.isShowing && it.findViewById<TextView>(R.id.permissionConfirmMessage) != null }

    /**
     * Answers the request the SDK made of the system: [grant] grants every permission asked for,
     * otherwise each is denied; the answer goes to the game's Activity, as the system's does.
     */
    private var answered: Any? = null

    /**
     * The request the SDK made of the system and that is not answered yet, or null.
     */
    fun pendingRequest() = shadowOf(host.activity).lastRequestedPermission?.takeIf { it !== answered }

    fun text(dialog: AlertDialog, id: Int): CharSequence = dialog.findViewById<TextView>(id)!!.text

    fun click(dialog: AlertDialog, id: Int) = dialog.findViewById<TextView>(id)!!.performClick()

    fun answerSystemRequest(grant: Boolean): Boolean {
        val request = pendingRequest() ?: return false
        answered = request
        if (grant) shadowOf(host.activity.application).grantPermissions(*request.requestedPermissions)
        val results = IntArray(request.requestedPermissions.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        return true
    }

    /**
     * Asks for [permissions] with [explanation]; [answer] is the user's and the system's:
     * "grant" or "deny" agrees in the explanation dialog and the system then grants or denies,
     * "disagree" refuses in the dialog.
     */
    fun requestPermissions(job: String, answer: String, permissions: List<String>, explanation: String) {
        var result: String? = null
        host.account.requestPermissions(host.activity, permissions.toTypedArray(), 7, explanation) { code, names, grants ->
            result = "requestCode=$code " + names.indices.joinToString { "${names[it]}=${if (grants[it] == PackageManager.PERMISSION_GRANTED) "granted" else "denied"}" }
        }
        host.waitUntil(2) { result != null || explanationDialog() != null }
        explanationDialog()?.let { dialog ->
            println("[$job] explanation dialog: " + listOf(R.id.permissionConfirmMessageTop, R.id.permissionConfirmMessage, R.id.permissionConfirmMessageBottom)
                .joinToString(" | ") { text(dialog, it).toString().replace("\n", " / ") })
            click(dialog, if (answer == "disagree") R.id.permissionDisagreeButton else R.id.permissionAgreeButton)
            host.waitUntil(2) { result != null || pendingRequest() != null }
        }
        if (answerSystemRequest(answer == "grant")) println("[$job] system request answered: $answer")
        host.waitUntil(2) { result != null }
        println("[$job] ${result ?: "no answer"}")
    }

    private val account = host.account

    /**
     * Signs a user in on the stand-in server (with an email address), as the screenshot job does,
     * and gives the device the phone number [phoneNumber].
     */
    fun signIn(phoneNumber: String = "01012345678") {
        val session = NXToySession("1001", host.server.issueToken("1001"), NXToyLoginType.LoginTypeNXCom.value)
        session.emailId = "player@example.com"
        NXToySessionManager.getInstance().onUpdateUser(session)
        // The push policies are kept for a user whose device registered its push token.
        host.server.push.pushTokens["1001"] = "push-token-1001"
        shadowOf(host.activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setLine1Number(phoneNumber)
    }

    private fun <T> await(call: (callback: (T) -> Unit) -> Unit): T? = host.await(10, call)

    fun getPushPolicy() = await<NXToyResult> { done -> account.getPushPolicy { done(it) } }

    fun setPushPolicy(json: String) = await<NXToyResult> { done ->
        account.setPushPolicy(NXPJsonUtil.fromObject(json, NPPushPolicies::class.java), { done(it) })
    }

    fun getAdMessagePolicy() = await<NXToyResult> { done -> account.getAdMessagePolicy(host.activity) { done(it) } }

    fun getSmsEnabled() = await<NXToyResult> { done -> account.getSmsEnabled(host.activity) { done(it) } }

    fun getNexonOpenApiPolicy() = await<String> { done -> account.getNexonOpenApiPolicy(host.activity) { error, enable -> done("enable=$enable error=${error?.let { "${it.code} ${it.message}" }}") } }

    fun setNexonOpenApiPolicy(enable: Boolean) = await<NXToyResult> { done -> account.setNexonOpenApiPolicy(host.activity, enable) { done(it) } }

    /**
     * Turns the ad message policy on or off; the phone number's notice dialog is agreed to and the
     * system's request answered as [answer] says ("grant" or "deny").
     */
    fun setAdMessagePolicy(job: String, enable: Boolean, answer: String): NXToyResult? {
        var result: NXToyResult? = null
        account.setAdMessagePolicy(host.activity, enable) { result = it }
        host.waitUntil(5) { result != null || explanationDialog() != null }
        explanationDialog()?.let { dialog ->
            println("[$job] notice dialog: " + text(dialog, R.id.permissionConfirmMessage))
            click(dialog, R.id.permissionAgreeButton)
            host.waitUntil(2) { result != null || pendingRequest() != null }
        }
        if (answerSystemRequest(answer == "grant")) println("[$job] system request answered: $answer")
        host.waitUntil(5) { result != null }
        return result
    }

    /**
     * The policy jobs: each reads the policy, sets it from [args] and reads it back.
     */
    fun run(job: String, args: List<String>) {
        fun print(value: Any?) = println("[$job] " + if (value is NXToyResult) "errorCode=${value.errorCode} errorText=${value.errorText} result=$value" else value.toString())
        signIn()
        when (job) {
            "setPushPolicy" -> {
                print(getPushPolicy())
                print(setPushPolicy(args.joinToString(" ")))
                print(getPushPolicy())
            }
            "setAdMessagePolicy" -> {
                print(getAdMessagePolicy())
                print(setAdMessagePolicy(job, args.getOrElse(0) { "true" }.toBoolean(), args.getOrElse(1) { "grant" }))
                print(getAdMessagePolicy())
                println("[$job] ad message subscription on the server: ${host.server.policies.phoneNumbers["1001"]}")
            }
            "setNexonOpenApiPolicy" -> {
                print(getNexonOpenApiPolicy())
                print(setNexonOpenApiPolicy(args.getOrElse(0) { "true" }.toBoolean()))
                print(getNexonOpenApiPolicy())
            }
            "showPushMenu" -> {
                // The game registered its push policies before; the input is the row to toggle.
                setPushPolicy("""{"adPolicy":{"key":"1","enable":false},"nightPolicy":{"key":"2","enable":false}}""")
                var closed: NXToyResult? = null
                account.showPushMenu(host.activity) { closed = it }
                pushMenuRows().forEach { println("[$job] row: $it") }
                args.firstOrNull()?.let { row ->
                    togglePushMenuRow(row.toInt())
                    host.waitUntil(2) { false }
                    pushMenuRows().forEach { println("[$job] row: $it") }
                    print(getPushPolicy())
                }
                (host.activity.fragmentManager.findFragmentByTag(NUIAdInformationDialog.TAG) as NUIAdInformationDialog).onBackPressed()
                host.waitUntil(2) { closed != null }
                print(closed)
            }
            "getSmsEnabled" -> {
                // The input is the device's country, and whether the phone permission is granted.
                account.setCountry(NXPLocale.getCountryCode(args.getOrElse(0) { "KR" }))
                if (args.getOrElse(1) { "grant" } == "grant") shadowOf(host.activity.application).grantPermissions("android.permission.READ_PHONE_NUMBERS")
                print(getSmsEnabled())
            }
        }
    }

    private fun pushMenuList(tag: String): RecyclerView? {
        host.waitUntil(5) { (host.activity.fragmentManager.findFragmentByTag(tag)?.view?.findViewById<RecyclerView>(R.id.simpleListView)?.childCount ?: 0) > 0 }
        return host.activity.fragmentManager.findFragmentByTag(tag)?.view?.findViewById(R.id.simpleListView)
    }

    /**
     * The rows of the push menu (or of the policy screen [tag]) as shown: view order, title and switch.
     */
    fun pushMenuRows(tag: String = NUIAdInformationDialog.TAG): List<String> = (pushMenuList(tag)?.adapter as? NUIAdInformationListAdapter)?.itemList.orEmpty()
        .map { "${it.adInformationViewOrder} ${it.title}: ${if (it.isChecked) "on" else "off"}${if (it.isEnabled) "" else " (disabled)"}" }

    /**
     * Taps the switch of the row of view order [order] (1 ad push, 2 night push, 3 SMS, 4 email).
     */
    fun togglePushMenuRow(order: Int, tag: String = NUIAdInformationDialog.TAG) {
        val list = pushMenuList(tag) ?: return
        val index = (list.adapter as NUIAdInformationListAdapter).itemList.indexOfFirst { it.adInformationViewOrder == order }
        list.findViewHolderForAdapterPosition(index)?.let { (it as NUIAdInformationListAdapter.ViewHolder).switch.performClick() }
    }
}
