package kr.co.callalin.npaccount.promotion

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.platform.ui.board.NUIOperate
import example.ExampleHost
import example.ExampleOperate
import kotlinx.coroutines.runBlocking
import com.callalin.platform.ui.web.NUIWebDialogBase
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.board.result.NXPUserConsentStateResult
import org.robolectric.Shadows.shadowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The operate and promotion jobs (J23-J28) through NPAccount against the stand-in server, and the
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

    private fun consentPopup(placement: String) = host.await<NXPUserConsentStateResult> { done ->
        host.account.showUserConsentPopup(host.activity, """{"placementCode":"$placement"}""") { done(it) }
    }!!

    @Test
    fun userConsentPopupReportsTheAnswerTheUserGave() {
        example.signIn()
        host.server.operate.consents["1001/event_reward"] = 1 to "2026-12-01T00:00:00Z"

        val result = consentPopup("event_reward")

        assertEquals(0, result.errorCode)
        assertEquals(NXPUserConsentAgreementStatus.Agree.value, result.result.agreementStatus)
        assertEquals("2026-12-01T00:00:00Z", result.result.agreedAt)
    }

    @Test
    fun userConsentPopupWithoutSignedInUserFailsWithTheAuthError() {
        NXToySessionManager.getInstance().onUpdateUser(null)

        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, consentPopup("event_reward").errorCode)
    }

    @Test
    fun userConsentIsKeptPerPlacement() = runBlocking {
        example.signIn()
        host.server.operate.consentPopups["push_ads"] = "Push ads"

        val sent = NUIOperate.setUserConsentState("push_ads", false).getOrThrow()

        assertEquals(NXPUserConsentAgreementStatus.Disagree, sent.result.agreementStatus)
        assertEquals(NXPUserConsentAgreementStatus.Disagree, NUIOperate.getUserConsentState("push_ads").getOrThrow().result.agreementStatus)
        assertEquals(NXPUserConsentAgreementStatus.None, NUIOperate.getUserConsentState("event_reward").getOrThrow().result.agreementStatus)
    }

    @Test
    fun batchNoticeShowsTheGamesNoticeAndTellsTheGameWhenClosed() {
        var closed: NXToyCloseResult? = null
        host.account.showBatchNotice(host.activity) { closed = it }
        host.waitUntil(1) { false }

        val notice = example.dialog(NUIOperate.BATCH_NOTICE_TAG) as NUIWebDialogBase
        assertEquals("${host.server.url}/batch-notice?gid=3001&locale=en_US&colorSystem=light", shadowOf(notice.currentWebView.webView).lastLoadedUrl)
        notice.closeButton!!.performClick()
        host.waitUntil(2) { closed != null }
        assertEquals(NUIOperate.BATCH_NOTICE_SCREEN_NAME, closed!!.screenName)
    }
}
