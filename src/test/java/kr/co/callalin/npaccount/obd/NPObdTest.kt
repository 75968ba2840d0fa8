/*
 * Drives the resource flow through ExampleObd against host.server: publish a game, initializeObd,
 * checkBuildVersion, then checkResource, downloadResource and validateResource. The check helper
 * runs initialization, the build check and the resource check in that order, and tests call it
 * before any download. Other tests change the published game's versions and compare the statuses
 * reported. Still others prepare the TEMP and RESOURCE directories by hand to cover resumed
 * downloads, damaged objects, changed files and full storage.
 */
package kr.co.callalin.npaccount.obd

import android.app.Notification
import android.app.NotificationManager
import android.util.Base64
import java.util.Calendar
import org.robolectric.Shadows.shadowOf
import com.callalin.platform.ui.obd.NUIObdErrorCode
import com.callalin.platform.ui.obd.file.NUIObdFile
import example.ExampleHost
import example.ExampleObd
import java.io.File
import kr.co.callalin.npaccount.obd.result.model.NPObdBuildVersionStatus
import kr.co.callalin.npaccount.obd.result.model.NPObdResourceStatus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import android.content.Intent
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class NPObdTest {
    private lateinit var host: ExampleHost
    private lateinit var obd: ExampleObd
    private val app = "com.example.game"
    /**
     * The resource groups that check() uses by default and that validateResource is given.
     */
    private val maps = arrayOf("maps")

    @Before
    fun setUp() {
        host = ExampleHost()
        obd = ExampleObd(host) { _, _ -> }
    }

    @After
    fun tearDown() = host.close()

    /** initializes, checks the build and the resources of [groups], and gives the check's result */
    private fun check(groups: Array<String> = maps) = obd.run {
        // The !! and the errorCode of 0 make a failed initialization fail the test at this step,
        // not at a later one.
        assertEquals(0, initializeObd(app)!!.errorCode)
        checkBuildVersion()
        checkResource(groups)!!
    }

    /**
     * A file under the RESOURCE system path, where downloaded files end up and where validation
     * reads them.
     */
    private fun resourceFile(name: String) =
        File(NUIObdFile.getSystemPath(host.activity, NUIObdFile.Companion.Path.RESOURCE), name)

    @Test
    fun openStoreStartsTheViewOfTheBuildUpdateUrlOnlyAfterInitialization() {
        obd.publish(app)
        host.account.openStore(host.activity)
        // Before initializeObd, openStore starts no activity.
        assertNull(shadowOf(host.activity.application).nextStartedActivity)

        assertEquals(0, obd.initializeObd(app)!!.errorCode)
        host.account.openStore(host.activity)
        val started = shadowOf(host.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // After initialization, the started intent views the server's /pages/store URL.
        assertEquals("${host.server.url}/pages/store", started.dataString)
    }

    @Test
    fun resourcesAreCheckedDownloadedAndValidated() {
        obd.publish(app)

        // Nothing is on disk yet, so the first check reports UpdateNeeded.
        assertEquals(NPObdResourceStatus.UpdateNeeded, check().result!!.resourceStatus)
        val download = obd.downloadResource()!!

        assertEquals(0, download.errorCode)
        // The download result's files keys name the three downloaded files. filesOnDisk then shows
        // their decompressed text.
        assertEquals(setOf("readme.txt", "level1.map", "forest.map"), download.result!!.files.keys)
        assertEquals(
            mapOf("readme.txt" to "Welcome to the example game.\n", "level1.map" to "level 1: forest, river, castle\n", "forest.map" to "forest map tiles 0123456789\n"),
            obd.filesOnDisk()
        )
        assertEquals(0, obd.validateResource(maps)!!.errorCode)
        assertEquals("""{"server":"example"}""", obd.getExecutionInfo()!!.result!!.executionInfo)
        // After the download and validation, a new check reports Latest.
        assertEquals(NPObdResourceStatus.Latest, check().result!!.resourceStatus)
    }

    @Test
    fun theBuildVersionIsLatestAvailableOrNeededAgainstTheServersVersions() {
        // Publishes the game with both build versions at "99". The returned game's version fields
        // stay writable, so the test can change them.
        val game = obd.publish(app, "99", "99")
        // Sets the server's two versions and initializes again, so that checkBuildVersion compares
        // against them. Returns null when the check gives no result.
        fun status(mandatory: String, optional: String): NPObdBuildVersionStatus? {
            game.mandatoryBuildVersion = mandatory
            game.optionalBuildVersion = optional
            obd.initializeObd(app)
            return obd.checkBuildVersion()!!.result?.buildVersionStatus
        }

        assertEquals(NPObdBuildVersionStatus.Latest, status("99", "99"))
        // An optional version above this build only makes an update available. With mandatory also
        // at 101, the update becomes needed.
        assertEquals(NPObdBuildVersionStatus.UpdateAvailable, status("99", "101"))
        assertEquals(NPObdBuildVersionStatus.UpdateNeeded, status("101", "101"))
        // the build the server requires is this one: nothing to update
        assertEquals(NPObdBuildVersionStatus.Latest, status("100", "100"))
        // A game the server does not know: initialization fails and the check is refused.
        assertEquals(NUIObdErrorCode.NetworkFailed.code, obd.initializeObd("com.example.unknown")!!.errorCode)
        // The failed initialization leaves the module uninitialized, so checkBuildVersion answers
        // with Uninitialized.
        assertEquals(NUIObdErrorCode.Uninitialized.code, obd.checkBuildVersion()!!.errorCode)
    }

    /** puts [bytes] where a download of readme.txt's object cut after them left them, and gives the object's path */
    private fun cutReadme(bytes: (ByteArray) -> ByteArray): String {
        val name = Base64.encodeToString("readme.txt".toByteArray(), Base64.NO_WRAP)
        val manifest = JSONObject(String(host.server.obd.answer("/obd/$app/v1", null).second))
        val hash = manifest.getJSONObject("files").getJSONObject(name).getJSONObject("objects").getString("0")
        val objectPath = "/obd/$app/$name.0.$hash.nxgz"
        File(NUIObdFile.getSystemPath(host.activity, NUIObdFile.Companion.Path.TEMP), "$name.0.$hash.compressed")
            .apply { parentFile!!.mkdirs() }.writeBytes(bytes(host.server.obd.answer(objectPath, null).second))
        return objectPath
    }

    @Test
    fun aCutDownloadGoesOnFromTheBytesItHas() {
        obd.publish(app)
        // Keeps the first 10 bytes, as if the connection had dropped after them.
        val objectPath = cutReadme { it.copyOf(10) }

        check()

        assertEquals(0, obd.downloadResource()!!.errorCode)
        // The resumed request asks for "bytes=10-", which starts right after the 10 kept bytes.
        assertEquals("bytes=10-", host.server.received.last { it.path == objectPath }.headers["range"])
        // The kept prefix and the ranged rest together decompress to the full text.
        assertEquals("Welcome to the example game.\n", resourceFile("readme.txt").readText())
    }

    @Test
    fun anObjectWhoseSha1DiffersFailsTheDownload() {
        obd.publish(app)
        // The bytes kept from before the cut were damaged.
        cutReadme { it.copyOf(10).also { bytes -> bytes[9] = (bytes[9] + 1).toByte() } }

        check()

        // The rest is joined to the damaged prefix, so the object fails its check and the download
        // answers DownloadDecompressedFailed.
        assertEquals(NUIObdErrorCode.DownloadDecompressedFailed.code, obd.downloadResource()!!.errorCode)
        // No readme.txt is left in the resource path for the failed object.
        assertTrue(!resourceFile("readme.txt").exists())
    }

    @Test
    fun aDeltaIsAppliedToTheResourceInPlace() {
        val game = obd.publish(app)
        check()
        obd.downloadResource()
        // Moves the server's current version to v2. Initializing and checking the build again make
        // the next resource checks compare against it.
        game.current = "v2"
        obd.initializeObd(app)
        obd.checkBuildVersion()

        // checkResourceVersion reports UpdateNeeded even with no groups given.
        assertEquals(NPObdResourceStatus.UpdateNeeded, obd.checkResourceVersion(arrayOf())!!.result!!.resourceStatus)
        assertEquals(NPObdResourceStatus.UpdateNeeded, check().result!!.resourceStatus)
        assertEquals(0, obd.downloadResource()!!.errorCode)

        // The update fetched an object ending in .nxdelta, and the file now holds the season 2
        // text.
        assertTrue(host.server.received.any { it.path.endsWith(".nxdelta") })
        assertEquals("Welcome to the example game, season 2.\n", resourceFile("readme.txt").readText())
    }

    @Test
    fun aFileWhoseSha1DiffersIsFoundAndRemoved() {
        obd.publish(app)
        check()
        assertEquals(0, obd.downloadResource()!!.errorCode)
        // Appending text changes the file's SHA-1, so validation no longer accepts it.
        resourceFile("forest.map").appendText("changed")

        // Validation both fails and deletes the changed file.
        assertEquals(NUIObdErrorCode.ValidateResourceFailed.code, obd.validateResource(maps)!!.errorCode)
        assertTrue(!resourceFile("forest.map").exists())
        // The next check finds it missing and downloads it again.
        assertEquals(NPObdResourceStatus.UpdateNeeded, check().result!!.resourceStatus)
    }

    @Test
    fun withoutEnoughFreeSpaceNothingIsDownloaded() {
        obd.publish(app)
        check()
        // No space left where the game keeps its files.
        ShadowStatFs.registerStats(host.activity.getExternalFilesDir(null), 0, 0, 0)

        // With zero blocks registered for the external files directory, downloadResource answers
        // NotEnoughStorage and writes no file.
        assertEquals(NUIObdErrorCode.NotEnoughStorage.code, obd.downloadResource()!!.errorCode)
        assertTrue(obd.filesOnDisk().isEmpty())
    }

    @Test
    fun theWiFiReminderIsNotifiedOnWiFiOutsideQuietHours() {
        obd.publish(app)
        obd.initializeObd(app)
        // Asks for the reminder with 0 and the message text after initialization.
        obd.wifiReminder(0, "New resources are ready.")

        // allNotifications holds every notification posted through the shadow NotificationManager.
        val notifications = shadowOf(host.activity.getSystemService(NotificationManager::class.java)).allNotifications
        // 22:00 to 07:59 are quiet: the reminder is dropped then.
        val quiet = Calendar.getInstance().get(Calendar.HOUR_OF_DAY).let { it >= 22 || it < 8 }
        // The expected list depends on the device's hour when the test runs. One assertion covers
        // both cases: no notification during quiet hours, otherwise exactly the message.
        assertEquals(if (quiet) emptyList() else listOf("New resources are ready."),
            notifications.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() })
    }
}
