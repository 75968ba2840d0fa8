/*
 * Covers two things: how the survey models pick localized text, and the path from an NXLog to a
 * survey dialog. The integration test first adds lorralorUsage with useSurvey 1 to the "3001"
 * service and loads two matching survey commands into host.server.lorralor. It then initializes
 * the account, MTKSDK and a session, in that order, and waits for the login log. Last, it sends
 * logs and watches the NUIWeb fragment and the server's skipped list.
 */
package kr.co.callalin.npaccount.lorralor

import androidx.test.platform.app.InstrumentationRegistry
import app.session.TimerManager
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.stat.result.NPAnalyticsResult
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.web.NUIWebDialog
import example.ExampleHost
import kr.co.callalin.npaccount.listener.NPAnalyticsListener
import model.KmmChoice
import model.KmmQuestion
import model.KmmSectionAsset
import model.LocalizedStrings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MTKSDKTest {
    /**
     * Builds a command that matches only boss_kill logs whose string key boss equals "dragon". Its
     * survey action has an offset of 0 and a duration of 0, and the id goes under commandID.
     */
    private fun survey(id: String) = JSONObject(mapOf(
        "commandID" to id,
        "filter" to mapOf("type" to "boss_kill", "conditions" to listOf(mapOf("operator" to "equal", "valueType" to "string", "key" to "boss", "value" to "dragon"))),
        "action" to mapOf("type" to "survey", "option" to mapOf("offset" to 0, "duration" to 0)),
    ))

    /**
     * Sends one NXLog with a listener that ignores every result, then waits out waitUntil's full
     * timeout of 1 with a condition that never holds. This gives the SDK time to react before the
     * caller checks.
     */
    private fun ExampleHost.send(type: String, body: String) {
        account.sendNXLog(type, body, object : NPAnalyticsListener {
            override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) {}
            override fun onComplete(result: NPAnalyticsResult) {}
        })
        waitUntil(1) { false }
    }

    @Test
    fun choicesAndSectionsShowTheUsersLanguageOverTheirPlainText() {
        // the device speaks English
        val question = KmmQuestion(choices = listOf(KmmChoice(text = "yes", localizedText = LocalizedStrings(en = "Yes", ko = "네"), imageUrl = "yes.png", localizedImageUrl = LocalizedStrings(en = "yes-en.png"))))
        // choiceTextArray takes the en entry "Yes" of localizedText over the plain "yes". The
        // image URL and the section description take their en entries in the same way.
        assertEquals(listOf("Yes"), question.choiceTextArray)
        assertEquals("yes-en.png", question.choices!!.single().getLocalizedImageUrlString())
        assertEquals("About", KmmSectionAsset(desc = "about", localizedDesc = LocalizedStrings(en = "About")).getLocalizedDesc())
    }

    @Test
    fun anNXLogThatMatchesACommandOpensItsSurveyAndASecondIsReportedSkipped() = ExampleHost().use { host ->
        host.server.services["3001"] = host.server.services.getValue("3001") + ("lorralorUsage" to mapOf("useSurvey" to 1))
        host.server.lorralor.commands += listOf(survey("survey-1"), survey("survey-2"))
        host.await<Any> { done -> host.account.initialize(host.activity) { done(it) } }
        val messages = java.util.concurrent.CopyOnWriteArrayList<String>()
        // The logger is set before initialize, so the login message below is captured. A
        // CopyOnWriteArrayList lets SDK threads append while waitUntil reads the list.
        MTKSDK.setLogger { messages.add(it) }
        MTKSDK.initialize(host.activity)
        // Drives a pause and a resume of the activity through the instrumentation after MTKSDK has
        // been initialized.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(host.activity); callActivityOnResume(host.activity) }
        // Starts an NXCom session for user 4101, with a token issued by host.server. The login
        // message awaited next follows this update.
        NXToySessionManager.getInstance().onUpdateUser(NXToySession("4101", host.server.issueToken("4101"), NXToyLoginType.LoginTypeNXCom.value))
        assertTrue(host.waitUntil(20) { "lorralor: login succeeded." in messages })

        // Neither log matches. shop_open has the right boss but the wrong type, and the boss_kill
        // log names slime.
        host.send("shop_open", """{"boss":"dragon"}""")
        host.send("boss_kill", """{"boss":"slime"}""")
        assertEquals(null, host.activity.fragmentManager.findFragmentByTag(NUIWeb.TAG))

        host.send("boss_kill", """{"boss":"dragon"}""")
        host.waitUntil { host.activity.fragmentManager.findFragmentByTag(NUIWeb.TAG) != null }
        val dialog = host.activity.fragmentManager.findFragmentByTag(NUIWeb.TAG) as NUIWebDialog
        // The loaded URL names survey-1, the first command in the list.
        assertTrue(shadowOf(dialog.currentWebView.webView).lastLoadedUrl.contains("/lorralor/qrSurvey/survey-1/"))

        // survey-1 ran once and left; survey-2 matches now, but the survey is still open
        host.send("boss_kill", """{"boss":"dragon"}""")
        // single() shows that only survey-2 was reported as skipped, and survey-1 was not reported
        // again.
        assertTrue(host.waitUntil(5) { host.server.lorralor.skipped.isNotEmpty() })
        assertEquals("survey-2", host.server.lorralor.skipped.single().getString("commandId"))

        // the SDK's screenshot timers would go on into the next tests
        TimerManager.cancelTimer("BG_CHECK_TIMER")
        TimerManager.cancelTimer("SCREEN_CAPTURE_TIMER")
    }
}
