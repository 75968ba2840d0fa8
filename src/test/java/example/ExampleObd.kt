package example

import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.obd.file.NUIObdFile
import java.io.File
import android.app.Notification
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.os.PowerManager
import android.telephony.TelephonyManager
import androidx.work.WorkManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs
import kr.co.callalin.npaccount.obd.result.NPObdCheckBuildVersionResult
import kr.co.callalin.npaccount.obd.result.NPObdCheckResourceResult
import kr.co.callalin.npaccount.obd.result.NPObdCheckResourceVersionResult
import kr.co.callalin.npaccount.obd.result.NPObdDownloadResourceResult
import kr.co.callalin.npaccount.obd.result.NPObdGetExecutionInfoResult

/**
 * The example game's resource download (OBD) jobs. The stand-in server publishes the example's
 * releases (src/test/resources/obd) for the game's application id; the input is that id, the
 * mandatory and optional build versions the server gives, then the groups to download, and
 * `corrupt=NAME` to change a downloaded file before it is validated. The game's version code is 100.
 */
class ExampleObd(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {
    private val account = host.account
    private val context = host.activity.applicationContext

    init {
        // A device the game has downloaded nothing to yet.
        context.getExternalFilesDir(null)!!.deleteRecursively()
        // The device's storage: 64 MiB free where the game keeps its files.
        ShadowStatFs.registerStats(context.getExternalFilesDir(null), 16384, 16384, 16384)
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setSimOperatorName("Example Mobile")
        // and its network: Wi-Fi, validated.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        })
    }

    fun publish(applicationId: String, mandatory: String = "99", optional: String = "99") =
        host.server.obd.publish(applicationId, File(javaClass.getResource("/obd")!!.toURI())).apply {
            mandatoryBuildVersion = mandatory
            optionalBuildVersion = optional
            executionInfo = """{"server":"example"}"""
        }

    fun initializeObd(applicationId: String) = host.await<NXToyResult> { done -> account.initializeObd(context, applicationId) { done(it) } }

    fun checkBuildVersion() = host.await<NPObdCheckBuildVersionResult> { done -> account.checkBuildVersion(context) { done(it) } }

    fun checkResource(groups: Array<String>) = host.await<NPObdCheckResourceResult> { done ->
        account.checkResource(context, groups, { print("checkResource", "progress $it") }) { done(it) }
    }

    fun downloadResource() = host.await<NPObdDownloadResourceResult>(30) { done ->
        account.downloadResource(context, { print("downloadResource", "progress $it") }, { print("downloadResource", "downloaded $it") }) { done(it) }
    }

    fun validateResource(groups: Array<String>) = host.await<NXToyResult> { done ->
        account.validateResource(context, groups, { print("validateResource", "progress $it") }) { done(it) }
    }

    fun checkResourceVersion(groups: Array<String>) = host.await<NPObdCheckResourceVersionResult> { done ->
        account.checkResourceVersion(context, groups) { done(it) }
    }

    fun getExecutionInfo() = host.await<NPObdGetExecutionInfoResult> { done -> account.getExecutionInfo(context) { done(it) } }

    /** the files of the resource folder, with their contents */
    fun filesOnDisk(): Map<String, String> {
        val root = NUIObdFile.getSystemPath(context, NUIObdFile.Companion.Path.RESOURCE)
        return NUIObdFile.getFileList(root).associateWith { File(root, it).readText() }
    }

    /**
     * Runs [job] and the steps before it; downloadResource goes on to validate, read a path and the
     * execution information, then removes every resource.
     */
    fun run(job: String, args: List<String>) {
        val applicationId = args.getOrElse(0) { "com.example.game" }
        val groups = args.drop(3).filterNot { it.startsWith("corrupt=") }.toTypedArray()
        val corrupt = args.firstOrNull { it.startsWith("corrupt=") }?.substringAfter("=")
        publish(applicationId, args.getOrElse(1) { "99" }, args.getOrElse(2) { "99" })
        print("initializeObd", initializeObd(applicationId))
        if (job == "initializeObd") return
        print("checkBuildVersion", checkBuildVersion()?.result)
        if (job == "checkBuildVersion") return
        if (job == "registerForWiFiConnectedNotification") return wifiReminder(args.getOrElse(3) { "1" }.toLong(), args.drop(4).joinToString(" "))
        print("checkResourceVersion", checkResourceVersion(groups)?.let { "errorCode=${it.errorCode} errorText=${it.errorText} ${it.result}" })
        if (job == "checkResourceVersion") return
        print("checkResource", checkResource(groups)?.let { "errorCode=${it.errorCode} errorText=${it.errorText} ${it.result}" })
        if (job == "checkResource") return
        print("downloadResource", downloadResource()?.let { "errorCode=${it.errorCode} errorText=${it.errorText} ${it.result}" })
        filesOnDisk().forEach { (name, text) -> print("on disk", "$name: ${text.trim()}") }
        corrupt?.let { File(NUIObdFile.getSystemPath(context, NUIObdFile.Companion.Path.RESOURCE), it).appendText("changed") }
        print("validateResource", validateResource(groups))
        filesOnDisk().keys.firstOrNull()?.let { print("getResourcePath", account.getResourcePath(context, it)) }
        print("getExecutionInfo", getExecutionInfo()?.let { "errorCode=${it.errorCode} ${it.result}" })
        print("removeAllResource", account.removeAllResource(context))
        print("on disk", filesOnDisk().keys)
        host.server.plexLogs.mapNotNull { it.optJSONObject("function") }.forEach { print("plex log server", "received $it") }
    }

    /**
     * Registers the Wi-Fi reminder [message] after [delay] minutes on the device (on Wi-Fi, screen
     * off) and shows the reminder's work and what was notified. Robolectric's clock does not run
     * the delay down, so a reminder with a delay stays enqueued.
     */
    fun wifiReminder(delay: Long, message: String) {
        account.registerForWiFiConnectedNotification(context, message, delay)
        shadowOf(context.getSystemService(PowerManager::class.java)).turnScreenOn(false)
        host.waitUntil(2) { false }
        WorkManager.getInstance(context).getWorkInfosForUniqueWork("GSWifiConnectNotifyWorker").get()
            .forEach { print("registerForWiFiConnectedNotification", "work ${it.state}") }
        shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
            .forEach { print("notification", "${it.extras.getString(Notification.EXTRA_TITLE)}: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}") }
    }
}
