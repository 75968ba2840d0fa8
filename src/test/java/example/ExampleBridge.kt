package example

import android.view.ViewGroup
import com.callalin.platform.ui.web.NUIWebView
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener
import com.callalin.platform.stat.result.NPAnalyticsResult
import kr.co.callalin.npaccount.jnisupport.GSWebJNISupport
import kr.co.callalin.npaccount.jnisupport.NPAccountJNISupport
import kr.co.callalin.npaccount.jnisupport.obd.NPObdListenerJNISupport
import kr.co.callalin.npaccount.listener.NPAnalyticsListener
import kr.co.callalin.npaccount.web.GSInAppWeb
import org.robolectric.Shadows.shadowOf

/**
 * The example game's engine form (`-Dvia=bridge`): the jobs go through the bridges a native
 * engine calls, with the arguments an engine passes (JSON strings, a native receiver's pointer),
 * and what the engine's listeners receive is printed. The OBD bridge's native side is
 * [ExampleEngineNative].
 */
class ExampleBridge(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {

    /** the view of the in-app web of [tag], once its page is loaded */
    fun webViewOf(tag: String): NUIWebView? {
        host.waitUntil(2) { host.activity.fragmentManager.findFragmentByTag(tag)?.view != null }
        return (host.activity.fragmentManager.findFragmentByTag(tag)?.view as? ViewGroup)?.getChildAt(0) as? NUIWebView
    }

    fun webViewOf(web: GSInAppWeb): NUIWebView? = webViewOf(web.tag)

    /**
     * Prints the page [view] was asked to load; Robolectric's WebView records it and runs nothing,
     * so the page's loading events are told here.
     */
    fun loadPage(job: String, view: NUIWebView) {
        val url = shadowOf(view.webView).lastLoadedUrl
        print(job, "page $url")
        shadowOf(view.webView).webViewClient.onPageStarted(view.webView, url, null)
        shadowOf(view.webView).webViewClient.onPageFinished(view.webView, url)
    }

    /**
     * Creates an in-app web from [settingsJson], sets the engine's listeners, shows [requestJson]
     * (a GSInAppWebRequestInfo), acts as the page (it loads, then opens [schemeUrl]) and closes it.
     */
    fun showWeb(settingsJson: String, requestJson: String, schemeUrl: String): GSInAppWeb {
        val job = "GSWebJNISupport"
        val web = GSWebJNISupport.create(settingsJson)
        GSWebJNISupport.setOnStartedLoadingListener(web) { print(job, "started loading ${it.result.url}") }
        GSWebJNISupport.setOnFinishedLoadingListener(web) { print(job, "finished loading ${it.result.url}") }
        GSWebJNISupport.setOnReceivedErrorListener(web) { print(job, "error ${it.errorCode} ${it.result.url}") }
        GSWebJNISupport.setCloseListener(web) { print(job, "closed: screenName=${it.screenName}") }
        GSWebJNISupport.showWithRequest(web, host.activity, requestJson, object : NXPWebSchemeActionListener {
            override fun actionPerformed(scheme: String, schemeData: String) = print(job, "scheme action $scheme, data $schemeData")
        })
        print(job, "settings ${GSWebJNISupport.getWebSettings(web)}")
        val view = webViewOf(web) ?: return web.also { print(job, "no web page") }
        loadPage(job, view)
        if (schemeUrl.isNotEmpty()) view.urlHandler?.invoke(schemeUrl)
        print(job, "canGoBack ${GSWebJNISupport.canGoBack(web)}")
        GSWebJNISupport.close(web)
        host.waitUntil(1) { false }
        return web
    }

    /**
     * Runs the OBD steps up to [job] (initializeObd, checkBuildVersion, checkResourceVersion,
     * checkResource, downloadResource) for the application id, build versions and groups in [args], each with the
     * engine's listener bridge (native receiver 1, the step's number as its result type).
     */
    fun obd(job: String, args: List<String>) {
        val obd = ExampleObd(host, print)
        ExampleEngineNative.received.clear()
        val applicationId = args.getOrElse(0) { "com.example.game" }
        val groups = args.drop(3).toTypedArray()
        obd.publish(applicationId, args.getOrElse(1) { "99" }, args.getOrElse(2) { "99" })
        val context = host.activity.applicationContext
        val steps = listOf<Pair<String, (NPObdListenerJNISupport) -> Unit>>(
            "initializeObd" to { host.account.initializeObd(context, applicationId, it) },
            "checkBuildVersion" to { host.account.checkBuildVersion(context, it) },
            "checkResourceVersion" to { host.account.checkResourceVersion(context, groups, it) },
            "checkResource" to { host.account.checkResource(context, groups, it, it) },
            "downloadResource" to { host.account.downloadResource(context, it, it, it) },
        )
        for ((i, step) in steps.withIndex()) {
            step.second(NPObdListenerJNISupport(1L, i + 1))
            host.waitUntil(30) { ExampleEngineNative.received.any { it.startsWith("OnResult(1, ${i + 1})") } }
            if (step.first == job) break
        }
        ExampleEngineNative.received.forEach { print("engine", it) }
    }

    /**
     * NPAccount's jobs through NPAccountJNISupport, with the arguments as an engine passes them:
     * initialize; login with a login type's name or number; sendLog with a type and a JSON
     * message; billingRequestProducts with the market and a JSON list of item codes (the user
     * signed in as the store jobs do); putCloudSave with a key and the data in Base64, read back
     * through getCloudSave. The first thing the engine's listener receives is printed.
     */
    fun account(job: String, args: List<String>) {
        val account = host.account
        val activity = host.activity
        fun arg(i: Int) = args.getOrElse(i) { "" }
        val store = ExampleStore(host, print)
        val received = host.await<Any>(20) { done ->
            when (job) {
                "initialize" -> NPAccountJNISupport.initialize(account, activity) { done(it) }
                "login" -> NPAccountJNISupport.login(account, activity, ExampleAuth(host, print).loginType(arg(0))) { done(it) }
                "sendLog" -> NPAccountJNISupport.sendLog(account, arg(0), args.drop(1).joinToString(" "), object : NPAnalyticsListener {
                    override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) = done("isSuccess=$isSuccess detailError=$detailError")
                    override fun onComplete(result: NPAnalyticsResult) = done("success=${result.result.success} errorCode=${result.errorCode}")
                })
                "billingRequestProducts" -> {
                    store.useMarket(arg(0))
                    store.signIn()
                    NPAccountJNISupport.billingRequestProducts(account, activity, arg(1)) { done(it) }
                }
                "putCloudSave" -> {
                    store.signIn()
                    NPAccountJNISupport.putCloudSave(account, activity, arg(0), arg(1)) {
                        NPAccountJNISupport.getCloudSave(account, activity, arg(0)) { done(it) }
                    }
                }
            }
        }
        print("engine", received)
    }

    fun run(job: String, args: List<String>) = when (job) {
        "initialize", "login", "sendLog", "billingRequestProducts", "putCloudSave" -> account(job, args)
        "showWeb" -> showWeb(args.getOrElse(0) { "{}" }, args.getOrElse(1) { """{"url":"${host.server.url}/pages/event"}""" }, args.getOrElse(2) { "" }).let { }
        "initializeObd", "checkBuildVersion", "checkResourceVersion", "checkResource", "downloadResource" -> obd(job, args)
        else -> println("[$job] not in the engine form")
    }
}
