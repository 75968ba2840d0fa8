/*
 * Each test signs in through ExampleOperate, calls an NPAccount or NUIOperate entry point, and
 * drives the dialog it opens by clicking buttons or calling the page's script methods. It then
 * checks both the callback's result and what host.server recorded. setUp initializes the account
 * before each test. The qrCode, eventBuilder and plate helpers wait for either an early answer or
 * their dialog, so error paths return without any UI.
 */
package kr.co.callalin.npaccount.promotion

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.platform.ui.board.NUIOperate
import com.callalin.platform.ui.board.NUIUserConsentDialog
import example.ExampleHost
import example.ExampleOperate
import example.ExampleSecurity
import kotlinx.coroutines.runBlocking
import com.callalin.platform.ui.web.NUIWebDialogBase
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.board.result.NXPUserConsentStateResult
import org.robolectric.Shadows.shadowOf
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.R
import kr.co.callalin.npaccount.promotion.model.NPQRCodeInfo
import kr.co.callalin.npaccount.promotion.NPPromotion
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.plate.model.NUIRecipe
import com.callalin.platform.ui.plate.view.NUIBasePlateDialog
import com.callalin.platform.ui.board.NUIEventBuilderDialog
import kr.co.callalin.npaccount.promotion.model.NPEventBuilderInfo
import kr.co.callalin.npaccount.promotion.result.NPEventBuilderResult
import kr.co.callalin.npaccount.promotion.model.NPQRCodeInfo.NPQRCodeType
import org.junit.After
import standin.AuthStandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The operate and promotion jobs through NPAccount against the stand-in server, and the
 * rules they rest on.
 */
@RunWith(RobolectricTestRunner::class)
class OperateTest {
    private lateinit var host: ExampleHost
    private lateinit var example: ExampleOperate

    @Before
    fun setUp() {
        host = ExampleHost()
        example = ExampleOperate(host) { _, _ -> }
        host.await<Any> { done -> host.account.initialize(host.activity) { done(it) } }
    }

    @After
    fun tearDown() = host.close()

    /** the NPA code the stand-in gave the signed-in player */
    private fun npaCode() = host.server.auth.accounts.getValue("${AuthStandIn.NXCOM}:player@example.com").npaCode

    /**
     * Waits for the popup's answer for the given placement. The !! makes a missing answer fail
     * here.
     */
    private fun consentPopup(placement: String) = host.await<NXPUserConsentStateResult> { done ->
        host.account.showUserConsentPopup(host.activity, """{"placementCode":"$placement"}""") { done(it) }
    }!!

    @Test
    fun userConsentPopupAsksOnceAndThenReportsTheStoredAnswer() {
        example.signIn()
        var answered: NXPUserConsentStateResult? = null
        host.account.showUserConsentPopup(host.activity, """{"placementCode":"event_reward"}""") { answered = it }
        // Waits for the dialog's view, because its buttons exist only after it is inflated.
        host.waitUntil(5) { example.dialog(NUIUserConsentDialog.TAG)?.view != null }

        example.dialog(NUIUserConsentDialog.TAG)!!.view!!.findViewById<android.view.View>(R.id.btnPositive)!!.performClick()
        host.waitUntil(5) { answered != null }
        // The second request for the same placement answers without any click, from the stored
        // answer.
        val again = consentPopup("event_reward")

        assertEquals(NXPUserConsentAgreementStatus.Agree.value, answered!!.result.agreementStatus)
        assertEquals(NXPUserConsentAgreementStatus.Agree.value, again.result.agreementStatus)
        // An equal agreedAt shows that the stored agreement time is reported again, not a new one.
        assertEquals(answered!!.result.agreedAt, again.result.agreedAt)
        // The server keys consents by userId and placement, and stores 1 together with the
        // agreement time.
        assertEquals(1 to again.result.agreedAt, host.server.operate.consents["${NXToySessionManager.getInstance().session.userId}/event_reward"])
    }

    @Test
    fun userConsentPopupWithoutSignedInUserFailsWithTheAuthError() {
        NXToySessionManager.getInstance().onUpdateUser(null)

        // With no session, the popup answers TOYSERVER_AUTH_NOT_VALID.
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, consentPopup("event_reward").errorCode)
    }

    @Test
    fun userConsentIsKeptPerPlacement() = runBlocking {
        example.signIn()
        host.server.operate.consentPopups["push_ads"] = "Push ads"

        val sent = NUIOperate.setUserConsentState("push_ads", false).getOrThrow()

        assertEquals(NXPUserConsentAgreementStatus.Disagree, sent.result.agreementStatus)
        assertEquals(NXPUserConsentAgreementStatus.Disagree, NUIOperate.getUserConsentState("push_ads").getOrThrow().result.agreementStatus)
        // event_reward was never answered in this test, so it stays None. An answer for one
        // placement does not carry over to another.
        assertEquals(NXPUserConsentAgreementStatus.None, NUIOperate.getUserConsentState("event_reward").getOrThrow().result.agreementStatus)
    }

    @Test
    fun batchNoticeShowsTheGamesNoticeAndTellsTheGameWhenClosed() {
        var closed: NXToyCloseResult? = null
        host.account.showBatchNotice(host.activity) { closed = it }
        // Waits the full 1 with no condition, giving the notice time to open and load.
        host.waitUntil(1) { false }

        val notice = example.dialog(NUIOperate.BATCH_NOTICE_TAG) as NUIWebDialogBase
        // The notice URL carries gid, locale and colorSystem as query parameters.
        assertEquals("${host.server.url}/batch-notice?gid=3001&locale=en_US&colorSystem=light", shadowOf(notice.currentWebView.webView).lastLoadedUrl)
        notice.closeButton!!.performClick()
        host.waitUntil(2) { closed != null }
        // The close result names the batch notice screen.
        assertEquals(NUIOperate.BATCH_NOTICE_SCREEN_NAME, closed!!.screenName)
    }

    /**
     * Shows [info]'s QR code and closes it: what the code reads, and the result told to the game.
     */
    private fun qrCode(info: NPQRCodeInfo): Pair<String?, NXToyResult?> {
        var result: NXToyResult? = null
        host.account.showQRCode(host.activity, info) { result = it }
        host.waitUntil(5) { result != null || example.dialog("")?.view != null }
        // An early answer means no dialog opened, as with missing link data.
        if (result != null) return null to result
        val view = example.dialog("")!!.view!!
        val content = example.qrContent((view.findViewById<ImageView>(R.id.ivQRCode)!!.drawable as BitmapDrawable).bitmap)
        view.findViewById<android.view.View>(R.id.btnClose)!!.performClick()
        host.waitUntil(2) { result != null && example.dialog("") == null }
        return content to result
    }

    @Test
    fun qrCodeShowsTheUsersCode() {
        example.signIn()

        val (content, result) = qrCode(NPQRCodeInfo(NPQRCodeType.NPACode, null, "My code", null))

        assertEquals(npaCode(), content)
        assertEquals(0, result!!.errorCode)
    }

    @Test
    fun qrCodeOfALinkCarriesTheUsersCodeAndNeedsTheLink() {
        example.signIn()

        // The link keeps its own query, and npacode is appended to it with &.
        assertEquals("https://game.example/invite?from=qr&npacode=${npaCode()}", qrCode(NPQRCodeInfo(NPQRCodeType.URLWithNPACode, "https://game.example/invite?from=qr", null, null)).first)
        // A blank link counts as missing. No code is shown, and the call answers
        // SHOW_QR_CODE_LINK_DATA_REQUIRED.
        val (content, result) = qrCode(NPQRCodeInfo(NPQRCodeType.URLWithNPACode, " ", null, null))
        assertEquals(null, content)
        assertEquals(NXToyErrorCode.SHOW_QR_CODE_LINK_DATA_REQUIRED.code, result!!.errorCode)
    }

    /**
     * Shows the event builder page of [info]; [page] then acts as the page's script, on the page
     * when one opened.
     */
    private fun eventBuilder(info: NPEventBuilderInfo, page: (NUIEventBuilderDialog) -> Unit = {}): NPEventBuilderResult? {
        var result: NPEventBuilderResult? = null
        host.account.showEventBuilder(host.activity, info) { result = it }
        host.waitUntil(5) { result != null || example.dialog("EventBuilder") != null }
        (example.dialog("EventBuilder") as? NUIEventBuilderDialog)?.let {
            host.waitUntil(1) { false }
            page(it)
            host.waitUntil(2) { result != null }
        }
        return result
    }

    @Test
    fun eventBuilderPageHandsTheGameItsLink() {
        example.signIn()
        example.goOnline()
        var pageUrl: String? = null

        val result = eventBuilder(NPEventBuilderInfo("12", "spring")) { page ->
            pageUrl = shadowOf(page.currentWebView.webView).lastLoadedUrl
            // Opening the server's page for "12/spring" with the callback name onLink is what
            // produces the result's meta, pid and linkType.
            page.openLink(host.server.operate.eventPages.getValue("12/spring"), "onLink")
        }!!

        // The page URL joins the project "12", gid 3001 and the placement, with serverRegion set
        // to an empty quoted value.
        assertEquals("${host.server.url}/12/3001/spring?serverRegion=\"\"", pageUrl)
        assertEquals(0, result.errorCode)
        assertEquals("""{"reward":"100 gems"}""", result.result!!.meta)
        assertEquals("spring_pack", result.result!!.pid)
        assertEquals(3, result.result!!.linkType)
    }

    @Test
    fun anIntentLinkOfAnEventPageOpensTheAppItNames() {
        example.signIn()
        example.goOnline()

        eventBuilder(NPEventBuilderInfo("12", "spring")) { page ->
            ExampleSecurity(host) { _, _ -> }.go(page, "intent://open?id=7#Intent;scheme=reader;package=com.example.reader;end")
        }

        // The intent URI's scheme and path become the started activity's data, and the package
        // named in the URI is kept.
        val started = shadowOf(host.activity).nextStartedActivity
        assertEquals("reader://open?id=7", started.dataString)
        assertEquals("com.example.reader", started.`package`)
    }

    @Test
    fun eventBuilderRefusesAnInvalidProjectAndAPlacementHiddenForToday() {
        example.signIn()
        example.goOnline()

        // The project id "spring" is refused with 191000, and no page opens.
        assertEquals(191000, eventBuilder(NPEventBuilderInfo("spring", "spring"))!!.errorCode)
        eventBuilder(NPEventBuilderInfo("12", "spring")) { page ->
            page.doNotShowToday("spring", "1", "onHidden")
            page.errorCallback("190000", null, null)
        }
        // After doNotShowToday for spring, the same placement is refused with 191001.
        assertEquals(191001, eventBuilder(NPEventBuilderInfo("12", "spring"))!!.errorCode)
        // another placement still opens, and the page closing itself ends it with its own code
        assertEquals(190000, eventBuilder(NPEventBuilderInfo("12", "autumn")) { it.errorCallback("190000", null, null) }!!.errorCode)
    }

    @Test
    fun promotionsOfAnOutboundKeyAreCountedShownAndClosed() {
        example.signIn()
        var shown: Int? = null
        var closed: NXToyResult? = null

        host.account.showPromotion(host.activity, "lobby", true, { shown = it }) { closed = it }
        host.waitUntil(5) { example.dialog(NPPromotion.TAG) != null }
        val page = example.dialog(NPPromotion.TAG) as NUIWebDialogBase
        host.waitUntil(1) { false }
        // The shown callback received 2, the count of promotions for the lobby key.
        assertEquals(2, shown)
        // The URL carries outboundKey and displayType, with displayType taken from the boolean
        // argument.
        assertEquals("${host.server.url}/promotion?gid=3001&locale=en_US&outboundKey=lobby&displayType=true", shadowOf(page.currentWebView.webView).lastLoadedUrl)
        // closePromotion ends the page, and the close callback answers 0.
        host.account.closePromotion(host.activity)
        host.waitUntil(2) { closed != null }
        assertEquals(0, closed!!.errorCode)
    }

    @Test
    fun anOutboundKeyWithoutPromotionsOpensNoPage() {
        example.signIn()
        var shown: Int? = null

        // With no promotions for "shop", the count is 0 and the call answers at once, without a
        // page.
        val result = host.await<NXToyResult> { done -> host.account.showPromotion(host.activity, "shop", true, { shown = it }) { done(it) } }!!

        assertEquals(0, result.errorCode)
        assertEquals(0, shown)
        assertEquals(null, example.dialog(NPPromotion.TAG))
    }

    /**
     * Shows the base plate of [group] with [filter]: the recipes it shows, or the error it was
     * told once the error's alert is confirmed.
     */
    private fun plate(group: Int, filter: (suspend (NUIRecipe) -> Boolean)? = null): Pair<List<String>, NUIError?> {
        var error: NUIError? = null
        val activity = host.activity
        NUIBasePlateDialog.newInstance(activity, group).apply {
            recipeFilter = filter
            onErrorListener = { error = it }
            showDialog(activity, "BasePlateDialog")
        }
        // Waits the full 3 with no condition, because the dialog gives no callback to wait on.
        host.waitUntil(3) { false }
        // alertButton is null when no alert shows, so the click happens only on the error path.
        example.alertButton()?.performClick()
        host.waitUntil(1) { false }
        val dialog = example.dialog("BasePlateDialog") as? NUIBasePlateDialog
        return example.views(dialog?.view).filter { it.startsWith("TextView") } to error
    }

    @Test
    fun basePlateShowsItsGroupsRecipesThatPassTheFilter() {
        example.signIn()

        // The filter is a suspend predicate over each recipe. Only recipes that are not
        // KRPCAccountDeletion may render.
        val (recipes, error) = plate(1) { it !is NUIRecipe.KRPCAccountDeletion }

        assertEquals(null, error)
        assertEquals(listOf("TextView(Menu)", "TextView(Notices)", "TextView(Guide)", "TextView(Consents)"), recipes)
    }

    @Test
    fun anUnknownPlateGroupComesBackAsTheServersError() {
        example.signIn()

        // The server's error code for group 9 arrives as the NUIError's code once the alert is
        // confirmed.
        assertEquals(404001, plate(9).second!!.code)
    }
}
