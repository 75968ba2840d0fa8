package example

import android.net.Uri
import android.webkit.WebResourceRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.web.NUIWebDialogBase
import java.net.URL
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/**
 * The example game's trusted-device and OTP jobs, for the Nexon account it signs in first;
 * the user's part on the security pages (a button pressed, a code typed) is asked of the stand-in's
 * page, and the page goes on where it answers.
 */
class ExampleSecurity(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {
    private val account = host.account

    fun signIn(id: String = "player@example.com", password: String = "secret1") =
        print("NXLogin", ExampleAuth(host, print).nxLogin(id, password))

    fun status(): NXToyResult? = host.await { done -> account.getTrustedDeviceStatus { done(it) } }

    fun page(): NUIWebDialogBase? {
        host.waitUntil(2) { host.activity.fragmentManager.findFragmentByTag("NUIWebDialog") != null }
        return host.activity.fragmentManager.findFragmentByTag("NUIWebDialog") as? NUIWebDialogBase
    }

    /** the page [dialog] shows goes on to [url], as its web view would */
    fun go(dialog: NUIWebDialogBase, url: String) {
        val webView = dialog.currentWebView.webView
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders(): Map<String, String> = emptyMap()
        })
    }

    /** what the page at [path] of the stand-in answers to the user's [query]: where it goes next */
    private fun press(path: String, query: String) = JSONObject(URL("${host.server.url}$path?$query").readText()).getString("redirect")

    /**
     * Opens the trusted-device settings and presses [action] there ("register" this device, or
     * "remove" it), then closes the page; the settings' result is returned.
     */
    fun settings(action: String): NXToyResult? {
        var result: NXToyResult? = null
        account.showTrustedDeviceSettings(host.activity) { result = it }
        val dialog = page() ?: return result
        val webView = shadowOf(dialog.currentWebView.webView)
        print("trusted device page", webView.lastLoadedUrl)
        val token = webView.lastAdditionalHttpHeaders["x-toy-nptoken"].orEmpty()
        when (action) {
            "register" -> go(dialog, press("/mobile/devices/register", "token=$token&mid=${account.getUUID()}"))
            "remove" -> go(dialog, press("/mobile/devices/delete", "token=$token&key=${account.getUUID()}"))
        }
        go(dialog, "safetydevice://close")
        host.waitUntil { result != null }
        return result
    }

    /**
     * The service turns Nexon OTP on and the signed-in account requires [accountCode]; the game asks
     * for the OTP check and [typed] is typed on the OTP page.
     */
    fun authenticateOtp(accountCode: String, typed: String): NXToyResult? {
        host.server.services["3001"] = host.server.services.getValue("3001") + ("useNexonOTP" to true)
        print("initialize", host.await<NXToyResult> { done -> account.initialize(host.activity) { done(it) } })
        signIn()
        host.server.auth.accounts.values.first { it.id == "player@example.com" }.let { host.server.security.otpCodes[it.npsn] = accountCode }
        var result: NXToyResult? = null
        account.authenticateOtp(host.activity) { result = it }
        typeOtp(typed)
        host.waitUntil { result != null }
        return result
    }

    /** [typed] is typed on the OTP page that is open */
    fun typeOtp(typed: String) {
        val dialog = page() ?: return
        val requestToken = shadowOf(dialog.currentWebView.webView).lastAdditionalHttpHeaders["authRequestToken"].orEmpty()
        print("OTP page", "code $typed")
        go(dialog, press("/otp/auth", "authRequestToken=$requestToken&code=$typed"))
    }

    fun run(job: String, args: List<String>) {
        when (job) {
            "getTrustedDeviceStatus" -> signIn().also { print(job, status()) }
            "showTrustedDeviceSettings" -> {
                signIn()
                print("getTrustedDeviceStatus", status())
                args.forEach { print("$job $it", settings(it)) }
                print("getTrustedDeviceStatus", status())
            }
            "authenticateOtp" -> print(job, authenticateOtp(args.getOrElse(0) { "123456" }, args.getOrElse(1) { "123456" }))
        }
    }
}
