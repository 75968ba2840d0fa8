package example

import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import android.net.Uri
import android.webkit.WebResourceRequest
import android.view.View
import android.widget.EditText
import com.callalin.platform.ui.R
import com.callalin.platform.ui.legacy.dialog.NPDialogBase
import com.navercorp.nid.NidOAuth
import com.linecorp.linesdk.LineApp
import com.linecorp.linesdk.auth.LineAuthenticationActivity
import org.robolectric.Robolectric
import com.kakaogame.KGSession
import kr.co.callalin.toy.listener.NPListener
import com.callalin.platform.ui.web.NUIWebDialogBase
import java.net.URL
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import android.app.DialogFragment
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.callalin.platform.settings.NXPOptions

/**
 * The example game's sign-in jobs: sign in with the login type and credentials given, then ask
 * for the user the server signed in.
 */
class ExampleAuth(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {
    private val account = host.account

    /**
     * The login type of [name]: "Guest", "NXCom", ... or its number.
     */
    fun loginType(name: String): Int = name.toIntOrNull()
        ?: NXToyLoginType.values().firstOrNull { it.name.equals("LoginType$name", true) }?.value
        ?: NXToyLoginType.LoginTypeNotLogined.value

    /** how a sign-in starts: straight with the login type, or through the login selector */
    private var start: (String, (NXToyResult) -> Unit) -> Unit = { type, listener -> account.login(host.activity, loginType(type)) { listener(it) } }

    fun login(type: String): NXToyResult? =
        host.await<NXToyResult> { done -> start(type) { done(it) } }

    /**
     * Opens the login selector offering [types], prints its buttons, and presses the one of
     * [type]; the user's result goes to [listener].
     */
    fun selectLogin(types: List<String>, type: String, listener: (NXToyResult) -> Unit) {
        account.setOptions(NXPOptions().apply { loginTypeList = types.map(::loginType) })
        account.login(host.activity) { listener(it) }
        host.activity.fragmentManager.executePendingTransactions()
        val selector = (host.activity.fragmentManager.findFragmentByTag("NUILoginSelectDialog") as? DialogFragment)?.view ?: return
        val buttons = selector.requireViewById<ViewGroup>(R.id.llLoginSelectButtons).children.toList()
        print("login selector", buttons.map { "${(it as TextView).text}" })
        buttons.firstOrNull { it.tag == "${loginType(type)}" }?.performClick() ?: selector.requireViewById<View>(R.id.btnLoginSelectClose).performClick()
    }

    /**
     * Signs in with a vendor's web page: the page opens, and [user] signs in on it as the vendor's
     * form would; "cancel" closes the page instead.
     */
    fun webLogin(type: String, user: String): NXToyResult? {
        var result: NXToyResult? = null
        start(type) { result = it }
        val tag = "NUIBeanfunLoginWebDialog"
        host.waitUntil(2) { result != null || host.activity.fragmentManager.findFragmentByTag(tag) != null }
        val dialog = host.activity.fragmentManager.findFragmentByTag(tag) as? NUIWebDialogBase ?: return result
        val page = Uri.parse(shadowOf(dialog.currentWebView.webView).lastLoadedUrl)
        print("$type page", page)
        if (user == "cancel") {
            dialog.dismissAllowingStateLoss()
        } else {
            val query = "user=$user&state=${page.getQueryParameter("state")}&redirect_uri=${Uri.encode(page.getQueryParameter("redirect_uri"))}"
            val redirect = JSONObject(URL("${host.server.url}/${type.lowercase()}/authorize?$query").readText()).getString("redirect")
            // The page goes on to the redirect, which the web view's client takes.
            val webView = dialog.currentWebView.webView
            shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, navigation(redirect))
        }
        host.waitUntil { result != null }
        return result
    }

    /**
     * Signs in with the LINE app (the stand-in of LINE's SDK): the SDK starts its sign-in, on which
     * [user] signs in or "cancel" backs out, and its result comes back to the game's activity.
     */
    fun lineLogin(user: String, start: ((NXToyResult) -> Unit) -> Unit = { listener -> this.start("Line", listener) }): NXToyResult? {
        LineApp.serverUrl = host.server.url
        LineApp.signInUser = user.takeIf { it != "cancel" }
        var result: NXToyResult? = null
        start { result = it }
        val game = shadowOf(host.activity)
        host.waitUntil(2) { result != null || game.peekNextStartedActivityForResult() != null }
        val started = game.nextStartedActivityForResult ?: return result
        print("Line app", started.intent.component?.className)
        val line = Robolectric.buildActivity(LineAuthenticationActivity::class.java, started.intent).setup().get()
        host.waitUntil { line.isFinishing }
        game.receiveResult(started.intent, shadowOf(line).resultCode, shadowOf(line).resultIntent)
        host.waitUntil { result != null }
        return result
    }

    private fun navigation(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    /**
     * Signs in with a vendor's app (the stand-in of its SDK): [user] signs in on it, or
     * "cancel" backs out.
     */
    fun appLogin(type: String, user: String): NXToyResult? {
        NidOAuth.serverUrl = host.server.url
        NidOAuth.signInUser = user.takeIf { it != "cancel" }
        return login(type)
    }

    /**
     * Signs in with a sign-in form of the SDK: [id] and [password] are typed in and the login
     * button pressed; "cancel" presses close.
     */
    fun formLogin(type: String, id: String, password: String, start: (NPListener) -> Unit = { listener -> this.start(type) { listener.onResult(it) } }): NXToyResult? {
        host.activity.fragmentManager.executePendingTransactions()
        var result: NXToyResult? = null
        val (tag, fields) = forms.getValue(type)
        start(NPListener { result = it })
        host.waitUntil(2) { result != null || host.activity.fragmentManager.findFragmentByTag(tag) != null }
        val form = (host.activity.fragmentManager.findFragmentByTag(tag) as? NPDialogBase)?.view ?: return result
        print("$type form", "open")
        if (id == "cancel") {
            form.requireViewById<View>(fields[3]).performClick()
        } else {
            // an empty id keeps the one the form is filled in with
            if (id.isNotEmpty()) form.requireViewById<EditText>(fields[0]).setText(id) else print("$type id", form.requireViewById<EditText>(fields[0]).text)
            form.requireViewById<EditText>(fields[1]).setText(password)
            form.requireViewById<View>(fields[2]).performClick()
        }
        host.waitUntil { result != null }
        return result
    }

    /** each sign-in form's tag, and its id and password fields, login and close buttons */
    private val forms = mapOf(
        "NXArena" to ("NXPArenaLoginDialog" to listOf(R.id.etArenaEmail, R.id.etArenaPassword, R.id.btnArenaLogin, R.id.btnArenaClose)),
        "NXCom" to ("NXPNXComSignInDialog" to listOf(R.id.etNXComId, R.id.etNXComPassword, R.id.btnNXComLogin, R.id.btnNXComClose))
    )

    /** the login types the example's selector offers: the providers it signs in with */
    private val selectorTypes = listOf("Guest", "NXCom", "NXArena", "Line", "Beanfun", "Naver")

    fun nxLogin(id: String, password: String): NXToyResult? =
        host.await<NXToyResult> { done -> account.NXLogin(host.activity, id, password.toCharArray()) { done(it) } }

    fun getUserInfo(): NXToyResult? = host.await<NXToyResult> { done -> account.getUserInfo { done(it) } }

    fun logout(): NXToyResult? = host.await<NXToyResult> { done -> account.logout { done(it) } }

    fun signOut(): NXToyResult? = host.await<NXToyResult> { done -> account.signOut(host.activity) { done(it) } }

    fun run(job: String, args: List<String>) {
        fun arg(i: Int) = args.getOrElse(i) { "" }
        // "disagree" last: the user disagrees on the terms screen the sign-in shows
        if (args.lastOrNull() == "disagree") {
            host.termsAnswer = false
            return run(job, args.dropLast(1))
        }
        if (job == "login" && arg(0) == "select") {
            start = { type, listener -> selectLogin(selectorTypes, type, listener) }
            return run(job, args.drop(1))
        }
        when (job) {
            "login" -> print(job, when (arg(0)) {
                "Line" -> lineLogin(arg(1))
                "Beanfun" -> webLogin(arg(0), arg(1))
                "Naver" -> appLogin(arg(0), arg(1))
                "NXArena", "NXCom" -> formLogin(arg(0), arg(1), arg(2))
                else -> login(arg(0))
            })
            "NXLogin" -> print(job, nxLogin(arg(0), arg(1)))
            "logout", "signOut" -> {
                if (args.size == 2) print("NXLogin", nxLogin(arg(0), arg(1))) else print("login", login(arg(0).ifEmpty { "Guest" }))
                print(job, if (job == "logout") logout() else signOut())
            }
            "loginForKakao" -> {
                KGSession.signInPlayer = arg(0).takeIf { it != "cancel" }
                print(job, host.await<NXToyResult> { done -> account.loginForKakao(host.activity, null, null) { done(it) } })
            }
            "getNexonSN" -> print(job, if (arg(0) == "form") formLogin("NXCom", arg(1), arg(2)) { account.getNexonSN(host.activity, arg(3).toBoolean(), it) }
                else host.await<NXToyResult> { done -> account.getNexonSN(host.activity, arg(0), arg(1), arg(2).toBoolean()) { done(it) } })
            "getNexonSNByNaverChannel" -> {
                NidOAuth.serverUrl = host.server.url
                NidOAuth.signInUser = arg(0).takeIf { it != "cancel" }
                print(job, host.await<NXToyResult> { done -> account.getNexonSNByNaverChannel(host.activity) { done(it) } })
            }
            "loginByLastNexonSN" -> {
                print("getNexonSN", formLogin("NXCom", arg(0), arg(1)) { account.getNexonSN(host.activity, false, it) })
                print(job, formLogin("NXCom", "", arg(1)) { account.loginByLastNexonSN(host.activity, it) })
            }
            "getUserInfo" -> if (args.isEmpty()) print("login", login("Guest")) else print("NXLogin", nxLogin(arg(0), arg(1)))
        }
        print("getLoginType", account.getLoginType())
        print("getUserInfo", getUserInfo())
    }
}
