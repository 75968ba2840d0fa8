package example

import com.callalin.core.requestpostman.result.NXToyResult
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.internal.FacebookInitProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The example game's Facebook jobs: each hands the input to NPAccount's Facebook member; the
 * app events the Facebook SDK made (its debug log of them) and what the listeners got are printed.
 * The SDK's requests to Facebook's servers go, as the device's HTTPS does here, to the stand-in
 * server, which opens no tunnel onwards: they fail on this machine.
 */
class ExampleFacebook(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {
    private val account = host.account

    init {
        // The device's HTTPS goes through the stand-in server, which opens no tunnel onwards.
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", host.server.url.substringAfterLast(':'))
        // Android grants the internet permission that the manifest asks for, and creates the start-up
        // provider of the SDK that it declares, as the app starts.
        shadowOf(host.activity.application).grantPermissions(android.Manifest.permission.INTERNET)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.callalin.platform.ui.FacebookInitProvider")
        account.fbSetIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
    }

    /** The app events the SDK made, from its debug log. */
    fun appEvents(): List<String> = ShadowLog.getLogs().filter { it.msg.startsWith("Created app event") }.map { it.msg }

    fun run(job: String, args: List<String>) {
        val rest = args.drop(1).joinToString(" ").ifEmpty { null }
        val answer = { result: NXToyResult? -> print(job, result) }
        when (job) {
            "fbActivateApp" -> account.fbActivateApp(host.activity.application)
            "fbLogEvent" -> args.getOrNull(1)?.toDoubleOrNull()?.let { account.fbLogEvent(args[0], it, args.drop(2).joinToString(" ").ifEmpty { null }) }
                ?: account.fbLogEvent(args[0], rest)
            "fbLogPurchase" -> account.fbLogPurchase(args[0].toDouble(), args[1], args.drop(2).joinToString(" "))
            "fbSetIsDebugEnabled" -> print(job, account.fbSetIsDebugEnabled(args[0].toBoolean()).let { FacebookSdk.isDebugEnabled() })
            "fbShare" -> account.fbShare(host.activity, null, rest, args[0], null) { answer(it) }
            "fbGetFriends" -> account.fbGetFriends(args.getOrNull(0)?.toIntOrNull() ?: 10) { answer(it) }
            "fbAddPermission" -> account.fbAddPermission(host.activity, args, 0) { answer(it) }
            "fbFetchDeferredAppLink" -> account.fbFetchDeferredAppLink(host.activity) { answer(it) }
        }
        host.waitUntil(if (job == "fbFetchDeferredAppLink" || job == "fbGetFriends") 10 else 3) { false }
        shadowOf(host.activity).nextStartedActivityForResult?.let { print("$job opened", it.intent.component ?: it.intent) }
        appEvents().forEach { print("facebook", it) }
    }
}
