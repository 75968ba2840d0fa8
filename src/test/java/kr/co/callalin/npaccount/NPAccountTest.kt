/*
 * Tests the account SDK under Robolectric against host.server. Each test gets a fresh ExampleHost
 * in setUp, which tearDown closes. A test seeds the server's state (services, maintenances,
 * coupons), calls host.account through host.await, and then checks both the result and what the
 * server recorded: received requests, committed screenshots and log records.
 */
package kr.co.callalin.npaccount

import android.content.Context
import android.telephony.TelephonyManager
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.stat.result.NPAnalyticsResult
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.localization.NXPLocaleManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.platform.ui.coupon.NUICouponErrorCode
import example.ExampleHost
import kr.co.callalin.npaccount.coupon.NPRedeemCouponInfo
import kr.co.callalin.npaccount.screenshot.NPMediaType
import kr.co.callalin.npaccount.screenshot.NPUploadScreenshotInfo
import kr.co.callalin.mdev.android.web.NXPSchemeAction
import kr.co.callalin.mdev.android.web.NXPWebInfo
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.listener.NPAnalyticsListener
import kr.co.callalin.npaccount.result.NPMaintenanceResult
import kr.co.callalin.npaccount.result.NPServiceInfoResult
import kr.co.callalin.npaccount.result.NPStringResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.NetworkInterface

@RunWith(RobolectricTestRunner::class)
class NPAccountTest {
    /**
     * Assigned in setUp before each test, so no server state or session carries over between
     * tests.
     */
    private lateinit var host: ExampleHost

    @Before
    fun setUp() {
        host = ExampleHost()
    }

    @After
    fun tearDown() = host.close()

    /**
     * The !! fails the test when await yields no result.
     */
    private fun initialize(): NXToyResult = host.await { done -> host.account.initialize(host.activity) { done(it) } }!!

    @Test
    fun initializeRunsTheSdkWithTheServersServiceSettings() {
        // Replaces the settings the server holds for service 3001; the assertions below expect
        // these settings back as useNexonOTP true and the ARENA environment.
        host.server.services["3001"] = mapOf("authenticationEnvironment" to 3, "useNexonOTP" to true)

        assertEquals(0, initialize().errorCode)

        val info = host.await<NXToyResult> { done -> host.account.getServiceInfo { done(it) } } as NPServiceInfoResult
        assertEquals("3001", info.result.serviceId)
        assertTrue(info.result.useNexonOTP)
        assertEquals(NXPAuthenticationEnvironment.ARENA, host.account.getAuthenticationEnvironment())
    }

    @Test
    fun initializeWithAServiceTheServerDoesNotKnowFails() {
        // A bare "9999" is refused while the dotted form is accepted. The accepted key names a
        // service the server has no settings for, so initialize returns INVALID_ARGS and
        // getServiceInfo then fails too.
        assertFalse(host.account.setServiceKey("9999"))
        assertTrue(host.account.setServiceKey("9999.eHh4.toy.9999"))

        assertEquals(NXPErrorCode.INVALID_ARGS.code, initialize().errorCode)
        val info = host.await<NXToyResult> { done -> host.account.getServiceInfo { done(it) } }!!
        assertTrue(info.errorCode != 0)
    }

    @Test
    fun publicIPIsAnAddressOfTheDevice() {
        val result = host.await<NXToyResult> { done -> host.account.getPublicIP { done(it) } } as NPStringResult

        // Collects the non-loopback addresses of every network interface; the IP the SDK reports
        // must be one of them.
        val own = NetworkInterface.getNetworkInterfaces().toList().flatMap { it.inetAddresses.toList() }.filterNot { it.isLoopbackAddress }
        assertTrue(result.result.value in own.map { it.hostAddress })
    }

    @Test
    fun maintenanceTheServerReportsReachesTheGame() {
        initialize()
        // Set after initialize, so the entry is what checkMaintenance's request reads, not part of
        // start-up.
        host.server.maintenances["3001"] = mapOf("startDate" to "2026-12-16 09:00", "endDate" to "2026-12-16 11:00", "message" to "patch")

        val result = host.await<NXToyResult> { done -> host.account.checkMaintenance("""{"locale":"ko_KR"}""") { done(it) } }
            as NPMaintenanceResult

        assertTrue(result.result.isMaintenance)
        assertEquals("patch", result.result.message)
    }

    @Test
    fun localeAndCountryGoWithTheRequestsAndTheLocatedCountryComesFromTheServer() {
        initialize()
        host.account.setLocale(NXPLocale.LOCALE.JA_JP)
        host.account.setCountry(NXPLocale.COUNTRY.Japan)
        assertEquals("ja_JP", host.account.getLocaleLetterCode())
        assertEquals("JP", host.account.getCountryLetterCode())

        // Even with a SIM operator set, the country asserted is the one the server answers with.
        shadowOf(host.activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimOperator("45005")
        val located = host.await<NXToyResult> { done -> host.account.loadLocatedCountry { done(it) } } as NPStringResult

        assertEquals("KR", located.result.value)
        // The last getCountry request must carry the locale and country set above as its
        // acceptlanguage and acceptcountry headers.
        val sent = host.server.received.last { it.path == "/toy/sdk/getCountry" }
        assertEquals("ja_JP", sent.headers["acceptlanguage"])
        assertEquals("JP", sent.headers["acceptcountry"])
    }

    @Test
    fun webPageOpensItsSchemeActionReachesTheGameAndClosingReturnsTheCloseResult() {
        var action: String? = null
        var closed: NXToyCloseResult? = null
        val url = "${host.server.url}/pages/event"
        val webInfo = NXPWebInfo(url).apply {
            setSchemeActions(listOf(NXPJsonUtil.fromObject("""{"scheme":"game://"}""", NXPSchemeAction::class.java)!!.also {
                it.setSchemeActionListener { _, data -> action = data }
            }))
        }

        host.account.showWeb(host.activity, webInfo) { closed = it }
        // The condition is never true, so this only waits out its bound while the dialog opens.
        host.waitUntil(1) { false }
        val dialog = host.activity.fragmentManager.findFragmentByTag(NUIWeb.TAG) as NUIWebDialog
        assertEquals(url, shadowOf(dialog.currentWebView.webView).lastLoadedUrl)

        // The handler returns true for the scheme URL, which it handles itself and which yields
        // "id=7". It returns false for the page's own URL, so the web view goes on to load it.
        assertTrue(dialog.currentWebView.urlHandler!!.invoke("game://reward?id=7"))
        assertFalse(dialog.currentWebView.urlHandler!!.invoke("$url/next"))
        assertEquals("id=7", action)

        // closeWeb must lead to the close callback, whose screenName is the web dialog's tag.
        host.account.closeWeb()
        assertTrue(host.waitUntil { closed != null })
        assertEquals(NUIWeb.TAG, closed!!.screenName)
    }

    @Test
    fun sdkTextsFollowTheLocaleTheGameSets() {
        // Each string is read right after its setLocale, so every check shows a text switching
        // with the locale just set.
        val locales = NXPLocaleManager.getInstance(host.activity)
        host.account.setLocale(NXPLocale.LOCALE.JA_JP)
        assertEquals("キャンセル", locales.getString(R.string.npres_cancel))
        host.account.setLocale(NXPLocale.LOCALE.KO_KR)
        assertEquals("취소", locales.getString(R.string.npres_cancel))
        host.account.setLocale(NXPLocale.LOCALE.EN_US)
        assertEquals("Cancel", locales.getString(R.string.npres_cancel))
    }

    /**
     * The session's login type is the one given, so the same three PNG bytes under id BUG-1 can be
     * tried as a Nexon account and as a guest.
     */
    private fun upload(loginType: NXToyLoginType): NXToyResult {
        NXToySessionManager.getInstance().onUpdateUser(NXToySession("1001", host.server.issueToken("1001"), loginType.value))
        val info = NPUploadScreenshotInfo.Builder(byteArrayOf(1, 2, 3), NPMediaType.IMAGE_PNG).id("BUG-1").title("crash").build()
        return host.await { done -> host.account.uploadScreenshot(host.activity, info) { done(it) } }!!
    }

    @Test
    fun screenshotIsUploadedAndRegisteredWithItsIssue() {
        assertEquals(0, upload(NXToyLoginType.LoginTypeNXCom).errorCode)

        // single() also requires exactly one committed record; its set_id comes from the builder's
        // id, and the bytes are kept under its screenshot_id.
        val committed = host.server.committedScreenshots.values.single()
        assertEquals("BUG-1", committed.getString("set_id"))
        assertEquals("image/png", committed.getString("media_type"))
        assertEquals(listOf<Byte>(1, 2, 3), host.server.screenshots.getValue(committed.getString("screenshot_id")).toList())
    }

    @Test
    fun guestScreenshotIsRefusedBeforeAnyUpload() {
        assertEquals(NXToyErrorCode.CODE_SCREENSHOT_NOT_SUPPORTED_ACCOUNT_TYPE.value, upload(NXToyLoginType.LoginTypeGuest).errorCode)
        // No request path containing "screenshots" reached the server, so the guest is refused
        // before anything is sent.
        assertTrue(host.server.received.none { it.path.contains("screenshots") })
    }

    private fun redeem(pin: String?): NXToyResult = host.await { done ->
        host.account.redeemCoupon(host.activity, NPRedeemCouponInfo("order-1", pin, "Hero", "world-1", 10, "warrior", "realm-1")) { done(it) }
    }!!

    @Test
    fun couponIsRedeemedOncePerUser() {
        host.server.coupons["COUPON-1"] = "100 gems"
        // Without this session, redeem would fail with InvalidAuth, as the next test checks.
        NXToySessionManager.getInstance().onUpdateUser(NXToySession("1001", host.server.issueToken("1001"), 1))

        assertEquals(0, redeem("COUPON-1").errorCode)
        // The same pin redeemed again by the same user must fail with the code asserted. The last
        // request still carries gcName "Hero" from the NPRedeemCouponInfo.
        assertEquals(67002, redeem("COUPON-1").errorCode)
        assertEquals("Hero", host.server.received.last().json.getString("gcName"))
    }

    @Test
    fun couponNeedsASignedInUserAndAPin() {
        NXToySessionManager.getInstance().onUpdateUser(null)
        assertEquals(AuthErrorCode.InvalidAuth.value, redeem("COUPON-1").errorCode)

        NXToySessionManager.getInstance().onUpdateUser(NXToySession("1001", host.server.issueToken("1001"), 1))
        // A blank pin is refused with InvalidParameter, and no pins/use request reached the server
        // in this test, so both refusals come before any request is sent.
        assertEquals(NUICouponErrorCode.InvalidParameter.rawValue, redeem(" ").errorCode)
        assertTrue(host.server.received.none { it.path == "/v1/sdk/pins/use" })
    }

    @Test
    fun analyticsLogReachesTheLogServerWithWhatTheGameSent() {
        initialize()
        var sent: Boolean? = null
        // Both callbacks write sent, and whichever runs last decides its value.
        host.account.sendLog("TestLog", """{"score":10}""", object : NPAnalyticsListener {
            override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) {
                sent = isSuccess
            }

            override fun onComplete(result: NPAnalyticsResult) {
                sent = result.result.success
            }
        })

        // Waits for both a callback and the server's record. The record nests the game's JSON
        // under the key named by its type and carries the service id.
        assertTrue(host.waitUntil { sent != null && host.server.nxLogs.any { it.optString("type") == "TestLog" } })
        assertEquals(true, sent)
        val record = host.server.nxLogs.first { it.optString("type") == "TestLog" }
        assertEquals(10, record.getJSONObject("TestLog").getInt("score"))
        assertEquals("3001", record.getString("serviceid"))
    }
}
